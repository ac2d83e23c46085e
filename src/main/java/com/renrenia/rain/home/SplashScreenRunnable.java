/*
 * Posted task: unless the splash activity is finishing, it logs in through the activity when the
 * saved is_login flag is true, otherwise opens LoginActivity.
 */
package com.renrenia.rain.home;

import com.renrenia.rain.util.SharedPreferencesUtils;

class SplashScreenRunnable
    implements Runnable
  {
    SplashScreenRunnable(SplashScreenActivity activity)
    {
      this.activity = activity;
    }
	final SplashScreenActivity activity;
    public void run()
    {
        if (!activity.isFinishing())
        {
          if (SharedPreferencesUtils.getInstance().getBoolean("is_login"))
          {
            activity.LoginRequest();
          }else{
        	  this.activity.gotoOtherActivity(LoginActivity.class);
          }
        }
    }
  }
