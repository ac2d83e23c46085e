/*
 * Stand-in for the Umeng social sign-in SDK (an outside sign-in service that can't be had here).
 * By default authorisation fails; only a test's own call to UMSocialService.authorize hands it a user.
 */
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    private final SparseArray<UMSsoHandler> handlers = new SparseArray<UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        handlers.put(handler.getRequestCode(), handler);
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return handlers.get(requestCode);
    }
}
