/*
 * SSOManager variant that treats a URL as secure when it starts with any registered prefix, and
 * that marks every matching prefix as logged in a single call. On credential expiry it also blanks
 * the token, customer id and cart cookies in the WebView cookie store and syncs them. It sends a
 * smaller cookie set than the base class. The secure set and the login map are the static ones in
 * SSOManager, shared by every instance.
 */
package com.b2w.droidwork.auth;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewCktSSOManager extends SSOManager {

    public NewCktSSOManager(Context context) {
        super(context);
    }

    @Override
    public void secure(String... urls) {
        mSecureUrls.addAll(Arrays.asList(urls));

        // Every known URL is reset to not logged, including those registered by earlier calls.
        for (String url : mSecureUrls) {
            mLoggedUrl.put(url, false);
        }
    }

    @Override
    public boolean isSecureUrl(String url) {
        // Tries an exact match first, then a prefix match; for example, with /checkout registered,
        // /checkout/pay counts as secure.
        if (!mSecureUrls.contains(url)) {
            for (String secureUrl : mSecureUrls) {
                if (url.startsWith(secureUrl))
                    return true;
            }

            return false;
        }

        return true;
    }

    @Override
    public void expireCredentials() {
        super.expireCredentials();

        // Setting each cookie name with an empty value overwrites the stored cookie for the domain
        // taken from the base_cookie_domain resource.
        CookieManager.getInstance().setCookie(IdentifierUtils.getInstance(mContext).getStringByIdentifier("base_cookie_domain"), "customer.api.token=");
        CookieManager.getInstance().setCookie(IdentifierUtils.getInstance(mContext).getStringByIdentifier("base_cookie_domain"), "customer.id=");
        CookieManager.getInstance().setCookie(IdentifierUtils.getInstance(mContext).getStringByIdentifier("base_cookie_domain"), "cart.id=");

        CookieSyncManager.getInstance().sync();
    }

    @Override
    public boolean isLogged(String serviceUrl) {
        // containsKey makes unknown URLs count as not logged instead of reading a missing entry.
        return isLogged() && mLoggedUrl.containsKey(serviceUrl) && mLoggedUrl.get(serviceUrl);
    }

    @Override
    public void setLogged(String url) {
        // Marks every registered prefix of url, not url itself.
        for (String secureUrl : mSecureUrls) {
            if (url.startsWith(secureUrl))
                mLoggedUrl.put(secureUrl, true);
        }
    }

    @Override
    public List<String> getAuthCookies() {
        List<String> cookieList = new ArrayList<>();

        cookieList.add("customer.api.token=" + getCustomerToken());
        cookieList.add("customer.id=" + getCustomerId());
        cookieList.add("utm_source=app-android");
        cookieList.add("appversion=" + B2WApplication.APP_BI_VERSION);

        return cookieList;
    }
}
