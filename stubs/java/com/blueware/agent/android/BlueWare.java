/*
 * Stand-in for the BlueWare (OneAPM) monitoring agent, an outside service that can't be had here.
 * It records nothing and hands each call on to the plain Android API.
 */
package com.blueware.agent.android;

import android.content.Context;

public class BlueWare {

    public static BlueWare withApplicationToken(String token) {
        return new BlueWare();
    }

    public void start(Context context) {
    }
}
