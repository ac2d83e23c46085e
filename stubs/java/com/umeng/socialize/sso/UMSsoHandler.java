/*
 * Stand-in for the Umeng social sign-in SDK (an outside sign-in service that can't be had here).
 * By default authorisation fails; only a test's own call to UMSocialService.authorize hands it a user.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    public void addToSocialSDK() {
    }

    /** The sign-in app's answer would arrive here; the stand-in has no such app. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
