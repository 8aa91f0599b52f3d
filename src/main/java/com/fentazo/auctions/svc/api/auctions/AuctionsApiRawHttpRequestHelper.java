/*
 * Sends POST or DELETE requests through RawHttpRequest and parses the JSON body into the caller's
 * GenericServerResponse subtype. The isAuthNeeded flag chooses between the builder's header and
 * the client credentials. A response that reports an error becomes a thrown ServerException.
 * Session errors are also posted on the default EventBus first. The public postData and deleteData
 * methods are the only entry points and share one parse path.
 */
package com.fentazo.auctions.svc.api.auctions;

import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.svc.RawHttpRequest;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.GenericServerResponse;
import com.fentazo.auctions.util.JsonParser;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;

class AuctionsApiRawHttpRequestHelper {

    private static final String TAG = AuctionsApiRawHttpRequestHelper.class.getSimpleName();

    private AuctionsApiAuthHeaderBuilder mAuthHeaderBuilder;
    private OkHttpClient             mHttpClient;

    public AuctionsApiRawHttpRequestHelper(AuctionsApiAuthHeaderBuilder authHeaderBuilder, OkHttpClient httpClient) {
        this.mHttpClient = httpClient;
        this.mAuthHeaderBuilder = authHeaderBuilder;
    }

    private RawHttpRequest post(String url, boolean isAuthNeeded) throws IOException {

        RawHttpRequest hr = new RawHttpRequest(mHttpClient, url);
        hr.post().acceptsJson();

        String authHeader = mAuthHeaderBuilder.getAuthHeader();
        // When isAuthNeeded is false, basic client credentials are sent even if a bearer token
        // exists.
        if (authHeader != null && isAuthNeeded) {
            hr.authorization(authHeader);
        } else {
            hr.basicAuth("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        }
        return hr;
    }

    private RawHttpRequest delete(String url, boolean isAuthNeeded) throws IOException {
        RawHttpRequest hr = new RawHttpRequest(mHttpClient, url);
        hr.delete().acceptsJson();
        String authHeader = mAuthHeaderBuilder.getAuthHeader();
        if (authHeader != null && isAuthNeeded) {
            hr.authorization(authHeader);
        } else {
            hr.basicAuth("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
        }

        return hr;
    }

    private Object parseResponse(InputStream is, Class clazz) {

        return JsonParser.getInstance().fromJson(is, clazz);
    }

    private <T extends GenericServerResponse> T parseResponseFromRawRequest(RawHttpRequest req, Class<T> clazz)
            throws IOException, ServerException {

        // Reading the stream sends the request; the cast holds because T is bounded by
        // GenericServerResponse.
        GenericServerResponse res = (GenericServerResponse) parseResponse(req.stream(), clazz);

        if (res.hasError()) {

            ServerException ex = ServerException.createInstance(res.getError());

            if (ex instanceof SessionException) {

                // Posted before the throw, so EventBus subscribers learn of the session failure
                // even if the caller catches the exception.
                EventBus.getDefault().post(new SessionErrorEvent(new Throwable(res.getError().getMessage())));
            }

            // Every server error is thrown here, session-related or not.
            throw ex;
        }

        return (T) res;
    }

    public <T extends GenericServerResponse> T postData(String url, boolean isAuthNeeded, Class<T> clazz)
            throws IOException, ServerException {

        // No request body is written; the URL alone carries the request.
        return parseResponseFromRawRequest(post(url, isAuthNeeded), clazz);
    }

    public <T extends GenericServerResponse> T deleteData(String url, boolean isAuthNeeded, Class<T> clazz)
            throws IOException, ServerException {

        return parseResponseFromRawRequest(delete(url, isAuthNeeded), clazz);
    }
}
