/*
 * Every response type inherits the error field, so one parse of any body tells success from
 * failure through hasError().
 */
package com.fentazo.auctions.svc.node;

/** The base of every response: an error body is {"error":{"code":...,"message":...}}. */
public class GenericServerResponse {

    private ServerError error;

    public boolean hasError() {
        return error != null;
    }

    public ServerError getError() {
        return error;
    }
}
