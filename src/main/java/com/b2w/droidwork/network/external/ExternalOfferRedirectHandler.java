/*
 * Acts as an Apache HttpClient redirect handler for 301, 302, 303 and 307 responses. When a
 * redirect happens, it looks up offers for the target location through OfferService and passes the
 * first ExternalOffer found to the handler's callbacks. isRedirectRequested decides whether to
 * follow the response. getLocationURI is then asked for the target: it encodes spaces, starts the
 * offer lookup and returns the parsed URI.
 */
package com.b2w.droidwork.network.external;

import android.app.Activity;

import com.b2w.droidwork.model.marketoffer.ExternalOffer;
import com.b2w.droidwork.network.service.OfferService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.RedirectHandler;
import org.apache.http.protocol.HttpContext;

import rx.functions.Action1;

public class ExternalOfferRedirectHandler implements RedirectHandler {

    private ExternalOfferHandler mOfferHandler;

    private OfferService mOfferService;

    /**
     * The handler must already hold at least one callback, and the first one must be an Activity,
     * because it is cast to build the OfferService.
     */
    public ExternalOfferRedirectHandler(ExternalOfferHandler handler) {
        mOfferHandler = handler;

        mOfferService = new OfferService((Activity) mOfferHandler.getCallbacks().get(0));
    }

    @Override
    public boolean isRedirectRequested(HttpResponse response, HttpContext httpContext) {
        int responseStatusCode = response.getStatusLine().getStatusCode();

        return shouldRedirect(responseStatusCode);
    }

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext httpContext) throws ProtocolException {
        Header locationHeader = response.getFirstHeader("Location");
        String location = locationHeader.getValue();

        location = location.replaceAll(" ", "%20");

        final List<ExternalOffer> externalOfferList = new ArrayList<>();

        mOfferService.resolveOffer(location).subscribe(new Action1<List<ExternalOffer>>() {
            @Override
            public void call(List<ExternalOffer> externalOffers) {
                externalOfferList.addAll(externalOffers);
                // Callbacks fire only when the lookup returns at least one offer, and each
                // callback receives the same first offer.
                if (!externalOfferList.isEmpty()) {
                    for (ExternalOfferHandler.ExternalOfferHandlerCallback handlerCallback : mOfferHandler.getCallbacks()) {
                        handlerCallback.onOffer(externalOfferList.get(0));
                    }
                }
            }
        });

        // A location that still isn't a valid URI after the space encoding is a protocol error.
        URI uri = null;
        try {
            uri = new URI(location);
        } catch (URISyntaxException e) {
            throw new ProtocolException("Invalid redirect URI: " + location, e);
        }

        return uri;
    }

    private Boolean shouldRedirect(int responseStatusCode) {
        // Any other status, such as 308 or 200, makes isRedirectRequested return false.
        List<Integer> redirectCodes = Arrays.asList(302, 301, 303, 307);
        return redirectCodes.contains(responseStatusCode);
    }
}
