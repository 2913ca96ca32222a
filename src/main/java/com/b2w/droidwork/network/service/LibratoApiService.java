/*
 * Posts Librato metrics through a dedicated JSON client, but only in non-debug builds with the
 * Librato feature enabled. getLibrato builds the request stream and echoes back the metrics it was
 * given once the post succeeds, while sendLibrato runs that stream on the IO scheduler as
 * fire-and-forget.
 */
package com.b2w.droidwork.network.service;

import android.content.Context;

import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.librato.Librato;
import com.b2w.droidwork.model.config.Feature;
import com.b2w.droidwork.network.service.base.BaseApiService;
import com.b2w.droidwork.network.service.restclient.LibratoRestClient;

import retrofit.client.Response;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LibratoApiService extends BaseApiService {

    private Feature mLibratoServiceFeature = B2WApplication.getFeatureByService("librato_service");

    protected LibratoRestClient mLibratoRestClient;

    public LibratoApiService(final Context context) {
        super(context);

        mLibratoRestClient = mServiceFactory.getLibratoJsonService(LibratoRestClient.class,
            mLibratoServiceFeature.getEndpoint(), mLibratoServiceFeature.getApiKey());
    }

    public Observable<Librato> getLibrato(final Librato librato) {
        // Debug builds and a disabled feature both skip the request and fall through to an empty
        // stream.
        if (!B2WApplication.IS_DEBUG && mLibratoServiceFeature.isEnabled()) {
            return mLibratoRestClient.doLibrato(librato)
                    .map(new Func1<Response, Librato>() {

                        @Override
                        public Librato call(Response response) {
                            // The response body is ignored; the item emitted is the same Librato
                            // object that was posted.
                            return librato;
                        }
                    });
        }

        return Observable.empty();
    }

    /**
     * Sends the metrics in the background; a failure is only printed.
     */
    public void sendLibrato(Librato librato) {
        // Nothing is done with a sent item, and since getLibrato may be empty, a skipped send
        // completes silently.
        getLibrato(librato).subscribeOn(Schedulers.io()).subscribe(new Action1<Librato>() {
            @Override
            public void call(Librato sent) {
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }
}
