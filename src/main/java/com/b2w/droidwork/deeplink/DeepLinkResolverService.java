package com.b2w.droidwork.deeplink;

import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.parser.ExternalOfferParser;

import java.util.Collections;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Turns a store URL into the offers it points to by running the deep-link script (served by the
 * config service, or the asset deeplink_script.js) with Mozilla Rhino.
 * <p>
 * Contract of the script: evaluated once, it defines a global function
 * {@code parseUrl(url)} that takes the URL as a string and returns a JSON string in one of the
 * shapes ExternalOfferParser.parseInput reads, normally the bare listing
 * {@code {"contentType": "...", "contentValues": ["..."], "featuredProductIdentifiers": ["..."],
 * "extractedQueryParameters": {"opn": "...", "epar": "...", "franq": "...", "chave": "..."}}}
 * (contentType "URL", "tags", "productids", "DEPARTMENT", "LINE", ...; the last two keys
 * optional). It returns null, undefined or "" when the URL is not an offer.
 */
public class DeepLinkResolverService {

    private static final String PARSE_URL_FUNCTION = "parseUrl";

    private static DeepLinkResolverService sInstance;

    private final String mScript;
    private final Scriptable mScope;

    private DeepLinkResolverService(String script) {
        mScript = script;

        Context context = enterContext();
        try {
            mScope = context.initStandardObjects();
            context.evaluateString(mScope, script, "deeplink_script", 1, null);
        } finally {
            Context.exit();
        }
    }

    /**
     * The script is evaluated again only when it differs from the one of the last call.
     */
    public static synchronized DeepLinkResolverService getInstance(String script) {
        if (sInstance == null || !sInstance.mScript.equals(script)) {
            sInstance = new DeepLinkResolverService(script);
        }
        return sInstance;
    }

    public synchronized List<ExternalOffer> parseUrl(String url) throws Exception {
        String offerJson;

        Context context = enterContext();
        try {
            Function parseUrl = (Function) mScope.get(PARSE_URL_FUNCTION, mScope);
            Object result = parseUrl.call(context, mScope, mScope, new Object[]{url});
            offerJson = result == null || result == Undefined.instance ? null : Context.toString(result);
        } finally {
            Context.exit();
        }

        if (StringUtils.isBlank(offerJson)) {
            return Collections.emptyList();
        }

        return new ExternalOfferParser(false).parseInput(IOUtils.toInputStream(offerJson, "UTF-8"));
    }

    /**
     * Interpreted mode: Android cannot load the classes Rhino would compile the script to.
     */
    private static Context enterContext() {
        Context context = Context.enter();
        context.setOptimizationLevel(-1);
        return context;
    }
}
