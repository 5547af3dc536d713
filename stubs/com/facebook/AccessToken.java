// A plain stand-in for the Facebook SDK's AccessToken (sign-in service; the real SDK needs an app id,
// its initialisation and the network), with only the member this repo calls. This app signs in
// through the mobile site in a WebView, so a token is present exactly when the WebView holds a
// Facebook session cookie (c_user); nothing here makes one.
package com.facebook;

import android.webkit.CookieManager;

public class AccessToken {

    private static final String SESSION_COOKIE = "c_user=";

    /** The current token, or null when no Facebook session cookie is stored. */
    public static AccessToken getCurrentAccessToken() {
        String cookies = CookieManager.getInstance().getCookie("https://m.facebook.com");
        // This token has no token string, user id or expiry, unlike the SDK's.
        return cookies != null && cookies.contains(SESSION_COOKIE) ? new AccessToken() : null;
    }
}
