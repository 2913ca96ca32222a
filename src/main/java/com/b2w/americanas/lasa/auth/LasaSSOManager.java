/*
 * Copies a signed-in customer's identity and token, or a list of discount cookies, into the shared
 * WebView cookie store under one configured domain. Both overloads write through CookieManager and
 * then call CookieSyncManager.sync, so the cookies are persisted for web pages opened later. The
 * token comes from the inherited getCustomerToken.
 */
package com.b2w.americanas.lasa.auth;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.b2w.americanas.lasa.model.discount.LasaCookie;
import com.b2w.droidwork.auth.NewCktSSOManager;
import com.b2w.droidwork.model.b2wapi.customer.Customer;

import java.util.List;

public class LasaSSOManager extends NewCktSSOManager {

    public LasaSSOManager(Context context) {
        super(context);
    }

    /**
     * Each cookie string is looked up by resource identifier with one customer value as its
     * argument. The customer, its type, person type and account must all be non-null, since every
     * getter chain is dereferenced directly.
     */
    public void setCookies(Customer customer) {
        String nameCookie = mIdentifierUtils.getStringByIdentifier(
                "bseller_name_cookie", customer.getType().getPersonType().getFullName());
        String cpfCookie = mIdentifierUtils.getStringByIdentifier(
                "bseller_cpf_cookie", customer.getType().getPersonType().getCpf());
        String emailCookie = mIdentifierUtils.getStringByIdentifier(
                "bseller_email_cookie", customer.getAccount().getId());
        String customerIdCookie = mIdentifierUtils.getStringByIdentifier(
                "bseller_customer_cookie", customer.getId());
        String tokenCookie = mIdentifierUtils.getStringByIdentifier(
                "bseller_customer_token", getCustomerToken());

        CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_bseller_cookie_domain"), nameCookie);
        CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_bseller_cookie_domain"), cpfCookie);
        CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_bseller_cookie_domain"), emailCookie);
        CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_bseller_cookie_domain"), customerIdCookie);
        CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_bseller_cookie_domain"), tokenCookie);

        CookieSyncManager.getInstance().sync();
    }

    /**
     * An empty list sets no cookie but still syncs; each LasaCookie is written in its toString
     * form.
     */
    public void setCookies(List<LasaCookie> discountCookieList) {
        for (LasaCookie cookie : discountCookieList) {
            CookieManager.getInstance().setCookie(mIdentifierUtils.getStringByIdentifier("base_bseller_cookie_domain"), cookie.toString());
        }

        CookieSyncManager.getInstance().sync();
    }
}
