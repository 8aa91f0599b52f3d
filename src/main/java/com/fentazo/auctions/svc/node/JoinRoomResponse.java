/*
 * Answer to joining an auction room, carrying the bidder id that bids send.
 */
package com.fentazo.auctions.svc.node;

public class JoinRoomResponse extends GenericServerResponse {

    private String bidderId;

    public String getBidderId() {
        return bidderId;
    }
}
