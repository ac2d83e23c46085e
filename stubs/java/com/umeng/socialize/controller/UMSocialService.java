/*
 * Stand-in for the Umeng social sign-in SDK (an outside sign-in service that can't be had here).
 * By default authorisation fails; only a test's own call to UMSocialService.authorize hands it a user.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

    private static final SocializeConfig config = new SocializeConfig();
    private static final Map<SHARE_MEDIA, Bundle> users = new EnumMap<SHARE_MEDIA, Bundle>(SHARE_MEDIA.class);
    private static final Map<SHARE_MEDIA, Map<String, Object>> infos = new EnumMap<SHARE_MEDIA, Map<String, Object>>(SHARE_MEDIA.class);

    /** Only a test calls this: the platform then authorises this user and delivers this info. */
    public static void authorize(SHARE_MEDIA platform, Bundle user, Map<String, Object> info) {
        users.put(platform, user);
        infos.put(platform, info);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        Bundle user = users.get(platform);
        if (user == null) {
            listener.onError(new SocializeException("not authorised"), platform);
        } else {
            listener.onComplete(user, platform);
        }
    }

    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        Map<String, Object> info = infos.get(platform);
        listener.onComplete(info == null ? 401 : 200, info);
    }
}
