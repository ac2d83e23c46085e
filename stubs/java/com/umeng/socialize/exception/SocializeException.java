/*
 * Stand-in for the Umeng social sign-in SDK (an outside sign-in service that can't be had here).
 * By default authorisation fails; only a test's own call to UMSocialService.authorize hands it a user.
 */
package com.umeng.socialize.exception;

public class SocializeException extends Exception {

    public SocializeException(String message) {
        super(message);
    }
}
