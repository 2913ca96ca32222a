/*
 * Registers a device token and reports receipt of a push notification; both calls deserialize the
 * reply into a BaseApiResponse.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.hermes.HermesNotificationResult;
import com.b2w.droidwork.model.b2wapi.hermes.HermesRegisterRequest;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

import rx.Observable;

public interface HermesRestClient {

    /**
     * Registration is a PUT keyed by the device token, so repeating it for the same token targets
     * the same resource.
     */
    @PUT("/device/{device_token}")
    Observable<BaseApiResponse> registerDevice(@Path("device_token") String deviceToken, @Body HermesRegisterRequest request);

    /**
     * Both the push id and the device token are path segments, with the notification result as
     * body.
     */
    @POST("/push/{push_id}/device/{device_token}")
    Observable<BaseApiResponse> notificationReceived(@Path("push_id") String push_id,
                                                     @Path("device_token") String deviceToken,
                                                     @Body HermesNotificationResult hermesNotificationResult);
}
