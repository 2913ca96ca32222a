/*
 * Sends app feedback by posting the request body to a template's send path; the converter
 * deserializes the reply straight into a BaseApiResponse rather than a raw Response.
 */
package com.b2w.droidwork.network.service.restclient;

import com.b2w.droidwork.model.b2wapi.feedback.AppFeedbackRequest;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;

import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

import rx.Observable;

public interface AppFeedbackRestClient {
    @POST("/template/{templateId}/send")
    Observable<BaseApiResponse> sendFeedback(@Body final AppFeedbackRequest feedback, @Path("templateId") final String templateId);
}
