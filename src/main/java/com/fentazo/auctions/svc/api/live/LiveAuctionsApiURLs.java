/*
 * Builds live auction endpoint URLs by joining one base URL with fixed paths and the given ids,
 * unencoded.
 */
package com.fentazo.auctions.svc.api.live;

public class LiveAuctionsApiURLs {

    private final String mBaseUrl;

    public LiveAuctionsApiURLs(String baseUrl) {
        // Stored as given, so a base ending in "/" yields "//" paths.
        this.mBaseUrl = baseUrl;
    }

    public String getTimestampURL() {
        return mBaseUrl + "/timestamp";
    }

    public String getJoinAuctionRoomURL(String auctionId) {
        return mBaseUrl + "/auctions/" + auctionId + "/room";
    }

    public String getBidURL(String auctionLotId) {
        return mBaseUrl + "/lots/" + auctionLotId + "/bids";
    }
}
