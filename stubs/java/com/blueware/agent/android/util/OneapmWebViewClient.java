/*
 * Stand-in for the BlueWare (OneAPM) monitoring agent, an outside service that can't be had here.
 * It records nothing and hands each call on to the plain Android API.
 */
package com.blueware.agent.android.util;

import android.webkit.WebViewClient;

public class OneapmWebViewClient extends WebViewClient {
}
