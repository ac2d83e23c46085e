/*
 * Android Application that, in onCreate, starts Fresco and the BlueWare agent, and keeps a static
 * list of registered activities. The constructor stores itself in instance, which getInstance
 * returns, creating one through the constructor only if none was set. Activities register through
 * addAcitivity and removeActivity; exit finishes each listed activity and then ends the process,
 * while finishActivity only finishes them.
 */
package com.renrenia.rain.base;

import android.app.Activity;
import android.app.Application;

import com.blueware.agent.android.BlueWare;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.LinkedList;
import java.util.List;

public class RainApplication extends Application {

	static RainApplication instance;
	public static UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");
	public static List<Activity> acys = new LinkedList<Activity>();

	public boolean isSecondRefresh, isMySecondRefresh;

	@Override
	public void onCreate() {
		super.onCreate();
		Fresco.initialize(this);
		BlueWare.withApplicationToken(
				"YOUR_BLUEWARE_APP_TOKEN")
				.start(this);

	}

	public RainApplication() {
		instance = this;
	}

	public static synchronized RainApplication getInstance() {
		if (instance == null) {
			instance = new RainApplication();
		}
		return instance;
	}

	public void addAcitivity(Activity acy) {
		// The contains check keeps each activity in the list at most once, so a sweep calls finish
		// on it once.
		if (!acys.contains(acy)) {
			acys.add(acy);
		}
	}

	public void removeActivity(Activity acy) {
		acys.remove(acy);
	}

	public void exit() {
		for (Activity ac : acys) {
			ac.finish();
		}
		System.exit(0);
	}

	public void finishActivity() {
		for (Activity ac : acys) {
			ac.finish();
		}
	}

}
