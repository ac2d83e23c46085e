/*
 * Stand-in for the BlueWare (OneAPM) monitoring agent, an outside service that can't be had here.
 * It records nothing and hands each call on to the plain Android API.
 */
package com.blueware.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapFactoryInstrumentation {

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id);
    }
}
