/*
 * The ServerException that createInstance builds for an error with code 401.
 */
package com.fentazo.auctions.svc.err;

public class SessionException extends ServerException {

    public SessionException(String message) {
        super(message);
    }
}
