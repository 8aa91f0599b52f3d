package com.fentazo.auctions.svc.api.auctions;

import android.util.Base64;

import com.fentazo.auctions.util.AuthController;

/**
 * Builds Authorization header values: Bearer when the user holds a token, otherwise Basic with the
 * client credentials.
 */
class AuctionsApiAuthHeaderBuilder {

    private AuthController mAuthController;

    public AuctionsApiAuthHeaderBuilder(AuthController mAuthController) {
        this.mAuthController = mAuthController;
    }

    public String buildBasicAuthHeader() {
        String auth = "YOUR_CLIENT_ID" + ":" +
                "YOUR_CLIENT_SECRET";
        byte[] data;
        String authBase64 = null;
        String auth_header = null;
        data = auth.getBytes();
        // NO_WRAP keeps the Base64 text on one line, since a line break would split the header
        // value.
        authBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
        auth_header = "Basic " + authBase64;
        return auth_header;
    }

    public String buildBasicAuthHeader(String user, String password) {
        String auth = user + ":" + password;
        byte[] data;
        String authBase64 = null;
        String auth_header = null;
        data = auth.getBytes();
        authBase64 = Base64.encodeToString(data, Base64.NO_WRAP);
        auth_header = "Basic " + authBase64;
        return auth_header;
    }

    /**
     * Never returns null, because a missing token falls back to client Basic auth.
     */
    public String getAuthHeader() {

        String bearerToken = mAuthController.getAuthToken();

        if (bearerToken != null) {

            return "Bearer " + bearerToken;
        }

        return buildBasicAuthHeader();
    }
}
