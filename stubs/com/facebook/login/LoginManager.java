// A plain stand-in for the Facebook SDK's LoginManager (sign-in service), with only the members this
// repo calls. Logging out ends the WebView session: every stored cookie is removed, so
// AccessToken.getCurrentAccessToken() is null afterwards.
package com.facebook.login;

import android.webkit.CookieManager;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        CookieManager cookieManager = CookieManager.getInstance();
        // The SDK clears its token and profile, not WebView cookies as done here.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }
}
