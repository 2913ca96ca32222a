/*
 * Base for API service classes: it holds context-derived singletons and turns Retrofit results
 * into parsed values. Async calls go through createCallback, whose success and failure paths end
 * in a parseResponse overload that calls onNext then onCompleted, or onError if parsing throws.
 * The generic parseResponse overloads serve synchronous callers: they return the parser's result
 * and fall back to a status-500 parse on any exception. Empty error bodies are replaced by data
 * built from the status code alone, and network failures by data from networkErrorData.
 */
package com.b2w.droidwork.network.service.base;

import android.content.Context;

import com.b2w.droidwork.CartManager;
import com.b2w.droidwork.IdentifierUtils;
import com.b2w.droidwork.application.B2WApplication;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.b2w.droidwork.network.service.ServiceFactory;
import com.b2w.droidwork.parser.IParser;
import com.b2w.droidwork.parser.b2wapi.BaseApiParser;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

import rx.Observer;

public abstract class BaseApiService {

    protected static final String X_ACTION = "Origin: %s";
    protected final String SYSTEM = "android";
    protected final String PLATFORM = "smartphone";
    /**
     * JSON empty object for requests that need a body without content, such as the emptyBody
     * argument of AddressRestClient.makePrimary.
     */
    protected static final String EMPTY_BODY = "{}";
    /**
     * These four are assigned once in the constructor and shared by subclasses.
     */
    protected Context mContext;
    protected ServiceFactory mServiceFactory;
    protected IdentifierUtils mIdentifierUtils;
    protected CartManager mCartManager;

    protected BaseApiService(Context context) {
        mContext = context;
        mIdentifierUtils = IdentifierUtils.getInstance(context);
        mServiceFactory = ServiceFactory.getInstance(context);
        mCartManager = B2WApplication.getCartManager();
    }

    /**
     * Adapts an async Retrofit callback to an Observer. On success the given parser reads the body
     * from the converted JsonNode (the converter has consumed the raw body).
     */
    protected Callback<JsonNode> createCallback(final IParser parser, final Observer subscriber) {
        return new Callback<JsonNode>() {
            @Override
            public void success(final JsonNode jsonNode, final Response response) {
                // Rewraps the response with a body re-serialized from the JsonNode as JSON bytes,
                // so the parser can read it again. A null node gives a null body, which
                // parseResponse hands on as a null stream.
                parseResponse(new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(),
                        jsonNode == null ? null : new TypedByteArray("application/json", jsonNode.toString().getBytes())), parser, subscriber);
            }

            @Override
            public void failure(final RetrofitError retrofitError) {
                try {
                    // An error status (400 or above) with a present but zero-length body is parsed
                    // from the status alone; for example, a 404 with an empty body goes through
                    // emptyErrorData(404).
                    if (retrofitError.getResponse().getBody() != null &&
                            retrofitError.getResponse().getBody().length() == 0 &&
                            retrofitError.getResponse().getStatus() > 399) {
                        parseResponse(retrofitError.getResponse().getStatus(), parser, subscriber);
                    } else {
                        parseResponse(retrofitError.getResponse(), parser, subscriber);
                    }
                } catch (Exception ex) {
                    // Any exception while inspecting the error, such as a null response, falls
                    // back to a synthetic status 500.
                    parseResponse(500, parser, subscriber);
                }
            }
        };
    }

    /**
     * Feeds the parser data built from the status code instead of a server body, then completes; a
     * parse exception goes to onError instead.
     */
    protected void parseResponse(final Integer httpStatusCode, final IParser parser, final Observer subscriber) {
        try {
            final InputStream inputStream = new ByteArrayInputStream(emptyErrorData(httpStatusCode));
            subscriber.onNext(parser.parseInput(inputStream));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    /**
     * A missing body reaches the parser as a null stream; unlike the generic overload below, a
     * zero-length body is still opened and passed on.
     */
    protected void parseResponse(final Response response, final IParser parser, final Observer subscriber) {
        InputStream inputStream = null;

        try {
            if (response.getBody() != null) {
                inputStream = response.getBody().in();
            }

            subscriber.onNext(parser.parseInput(inputStream));
            subscriber.onCompleted();
        } catch (Exception e) {
            subscriber.onError(e);
        }
    }

    protected byte[] emptyErrorData(final Integer httpStatus) {
        // The status fills the numeric code and both string fields, so 404 becomes
        // ErrorResponse(404, "404", "404", empty map); the bytes use the platform default charset.
        ErrorResponse errorResponse = new ErrorResponse(httpStatus, String.valueOf(httpStatus), String.valueOf(httpStatus), new HashMap<String, String>());
        return errorResponse.toString().getBytes();
    }

    protected byte[] networkErrorData(final boolean isNetworkError) {
        ErrorResponse errorResponse = new ErrorResponse(isNetworkError);
        return errorResponse.toString().getBytes();
    }

    /**
     * Synchronous variant that returns the parsed value: a missing or empty body reaches the
     * parser as a null stream, and any exception is printed and replaced by the parser's
     * status-only result for 500.
     */
    protected <T> T parseResponse(final Response response, final BaseApiParser<T> parser) {
        InputStream inputStream = null;

        try {
            if (response.getBody() != null && response.getBody().length() > 0) {
                inputStream = response.getBody().in();
            }

            return parser.parseInput(inputStream);
        } catch (Exception e) {
            e.printStackTrace();
            return parser.parseInput(500);
        }
    }

    protected <T> T parseResponse(final RetrofitError retrofitError, final BaseApiParser<T> parser) {
        try {
            // Checks run in order: network failures first, then empty error bodies, then the
            // error's own response parsed as an ordinary body. A null error falls through to the
            // catch and yields the 500 result.
            if (retrofitError != null && retrofitError.getKind() == RetrofitError.Kind.NETWORK) {
                return parser.parseInput(new ByteArrayInputStream(networkErrorData(true)));
            }

            // An error status with an empty body is parsed from the status code alone
            if (retrofitError != null && retrofitError.getResponse() != null &&
                    retrofitError.getResponse().getBody() != null &&
                    retrofitError.getResponse().getBody().length() == 0 &&
                    retrofitError.getResponse().getStatus() > 399) {

                return parser.parseInput(retrofitError.getResponse().getStatus());
            }
            return parseResponse(retrofitError.getResponse(), parser);
        } catch (Exception ex) {
            ex.printStackTrace();
            return parser.parseInput(500);
        }
    }

    /**
     * Returns the raw value of the first header whose name equals "Location" exactly
     * (case-sensitive), or null when none matches.
     */
    protected String getIdFromHeader(final Response response) {
        for (Header header : response.getHeaders()) {
            if ("Location".equals(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }
}
