package com.b2w.droidwork.network.external;

import com.b2w.droidwork.model.marketoffer.ExternalOffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Holds the screens that open an external offer once a followed link resolves to one (see
 * ExternalOfferRedirectHandler). The first callback must be an Activity.
 */
public class ExternalOfferHandler {

    public interface ExternalOfferHandlerCallback {
        void onOffer(ExternalOffer externalOffer);
    }

    private List<ExternalOfferHandlerCallback> mCallbacks = new ArrayList<>();

    public ExternalOfferHandler(ExternalOfferHandlerCallback... callbacks) {
        mCallbacks.addAll(Arrays.asList(callbacks));
    }

    public List<ExternalOfferHandlerCallback> getCallbacks() {
        return mCallbacks;
    }
}
