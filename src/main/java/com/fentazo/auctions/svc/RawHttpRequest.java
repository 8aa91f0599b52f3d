/*
 * Builds one OkHttp call step by step. The constructor checks the URL, the fluent setters record
 * the verb, headers, content type and body, and the first code() sends the call synchronously and
 * caches the Response. Every later code() or stream() reuses that cached response, so a setter
 * called after it changes nothing that was sent.
 */
package com.fentazo.auctions.svc;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;

import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** A fluent HTTP request, run once by the first code() or stream(). */
public class RawHttpRequest {

    private final OkHttpClient mClient;
    private final Request.Builder mBuilder;
    /**
     * GET unless post() or delete() is called; the last verb set wins.
     */
    private String mMethod = "GET";
    private MediaType mContentType;
    private String mBody;
    private Response mResponse;

    public RawHttpRequest(OkHttpClient client, String url) throws MalformedURLException {
        // HttpUrl.parse returns null rather than throwing for text it can't read, such as a string
        // without a scheme.
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new MalformedURLException(url);
        }
        mClient = client;
        mBuilder = new Request.Builder().url(httpUrl);
    }

    public RawHttpRequest get() {
        mMethod = "GET";
        return this;
    }

    public RawHttpRequest post() {
        mMethod = "POST";
        return this;
    }

    public RawHttpRequest delete() {
        mMethod = "DELETE";
        return this;
    }

    public RawHttpRequest acceptsJson() {
        return header("Accept", "application/json");
    }

    public RawHttpRequest header(String name, String value) {
        // Builder.header replaces an earlier value of the same name, so a second authorization()
        // overwrites the first.
        mBuilder.header(name, value);
        return this;
    }

    public RawHttpRequest authorization(String value) {
        return header("Authorization", value);
    }

    public RawHttpRequest basicAuth(String user, String password) {
        return authorization(Credentials.basic(user, password));
    }

    public RawHttpRequest bearerToken(String token) {
        // A null token leaves the request without Authorization instead of sending "Bearer null".
        return token == null ? this : authorization("Bearer " + token);
    }

    public RawHttpRequest contentType(String type, String charset) {
        // For example ("application/json", "UTF-8") gives application/json; charset=UTF-8.
        mContentType = MediaType.parse(type + "; charset=" + charset);
        return this;
    }

    public RawHttpRequest send(String body) {
        mBody = body;
        return this;
    }

    public int code() throws IOException {
        if (mResponse == null) {
            // OkHttp requires a body on POST, so one without a payload sends an empty one. The body
            // is encoded in the content type's charset.
            RequestBody body = mBody == null && !"POST".equals(mMethod) ? null
                    : RequestBody.create(mContentType, mBody == null ? "" : mBody);
            // execute() throws IOException on a connection failure and leaves mResponse null, so a
            // later call tries again.
            mResponse = mClient.newCall(mBuilder.method(mMethod, body).build()).execute();
        }
        // Error statuses such as 401 or 404 come back as codes, not exceptions.
        return mResponse.code();
    }

    /** The body whatever the status: an error body carries the server's error. */
    public InputStream stream() throws IOException {
        code();
        return mResponse.body().byteStream();
    }
}
