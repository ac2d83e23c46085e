/*
 * Stand-in for the Umeng social sign-in SDK (an outside sign-in service that can't be had here).
 * By default authorisation fails; only a test's own call to UMSocialService.authorize hands it a user.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    /** No sign-in app answers through onActivityResult here, so no handler waits for one. */
    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }
}
