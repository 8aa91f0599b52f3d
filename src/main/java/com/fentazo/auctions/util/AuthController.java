/*
 * One process-wide holder of the user's auth token, null when there is none. volatile lets other
 * threads see each change.
 */
package com.fentazo.auctions.util;

public class AuthController {

    private static final AuthController INSTANCE = new AuthController();

    private volatile String mAuthToken;

    public static AuthController getInstance() {
        return INSTANCE;
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void setAuthToken(String authToken) {
        this.mAuthToken = authToken;
    }
}
