/*
 * Maps a server-reported error to an exception. Code 401 gives the SessionException subclass, so
 * refused sessions can be caught apart; any other code gives a plain ServerException.
 */
package com.fentazo.auctions.svc.err;

import com.fentazo.auctions.svc.node.ServerError;

/** An error that the server reported in a response body. */
public class ServerException extends Exception {

    public ServerException(String message) {
        super(message);
    }

    public static ServerException createInstance(ServerError error) {
        if (error.getCode() == 401) {
            return new SessionException(error.getMessage());
        }
        return new ServerException(error.getMessage());
    }
}
