/*
 * The error object in a body; ServerException treats code 401 as a refused session.
 */
package com.fentazo.auctions.svc.node;

public class ServerError {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
