/*
 * Builds Authorization header values. It uses a Bearer header when AuthController has a token,
 * otherwise a Basic header from the fixed client id and secret. Basic values are "user:password"
 * Base64-encoded.
 */
package com.fentazo.auctions.svc.api.auctions;

import android.util.Base64;

import com.fentazo.auctions.util.AuthController;

class AuctionsApiAuthHeaderBuilder {

    private AuthController mAuthController;

    public AuctionsApiAuthHeaderBuilder(AuthController authController) {
        this.mAuthController = authController;
    }

    public String buildBasicAuthHeader() {
        String auth = "YOUR_CLIENT_ID" + ":" +
                "YOUR_CLIENT_SECRET";
        // NO_WRAP keeps the encoded value on one line, as a header value cannot contain line
        // breaks.
        return "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
    }

    public String buildBasicAuthHeader(String user, String password) {
        String auth = user + ":" + password;
        return "Basic " + Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
    }

    public String getAuthHeader() {

        String bearerToken = mAuthController.getAuthToken();

        if (bearerToken != null) {

            return "Bearer " + bearerToken;
        }

        // Both branches return a string, so this method never returns null.
        return buildBasicAuthHeader();
    }
}
