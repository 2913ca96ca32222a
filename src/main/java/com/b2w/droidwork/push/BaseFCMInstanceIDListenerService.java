/*
 * Reacts to Firebase Cloud Messaging token refreshes. onTokenRefresh reads the new token and hands
 * it to sendRegistrationToServer. That method sets the token as the Config push identifier, then
 * asks HermesApiService to register the device for the order tracking opt-in. The Hermes call is
 * asynchronous through an RxJava subscription. Success and failure are only logged, so a failed
 * registration is not retried here.
 */
package com.b2w.droidwork.push;

import android.util.Log;

import com.adobe.mobile.Config;
import com.b2w.droidwork.model.b2wapi.hermes.HermesRegisterRequest;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.network.service.HermesApiService;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Arrays;

import rx.functions.Action1;

/**
 * Service chamado do Firebase para enviar, manter e receber o token do Firebase Cloud Messaging
 */
public class BaseFCMInstanceIDListenerService extends FirebaseInstanceIdService {

    private static final String TAG = "BaseFCMInstanceIDListenerService";
    /**
     * Created with the service instance, so the same API service object is reused for every token
     * refresh.
     */
    private HermesApiService mHermesApiService = new HermesApiService(this);

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d(TAG, "Refreshed token received");

        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String refreshedToken) {
        // Informa token para o ADBMobile
        Config.setPushIdentifier(refreshedToken);
        // Informa Hermes sobre o novo token
        mHermesApiService.registerDevice(Arrays.asList(HermesRegisterRequest.OptIn.ORDER_TRACKING)).subscribe(new Action1<BaseApiResponse>() {
            @Override
            public void call(BaseApiResponse baseApiResponse) {
                Log.d(TAG, "Register successful");
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
                Log.d(TAG, "Register error");
            }
        });
    }
}
