/*
 * Outgoing bid body, serialized by Gson from its private fields, so renaming a field renames its
 * JSON key.
 */
package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;

public class BidRequest {

    private String bidderId;
    private BigDecimal amount;
    private String timestamp;
    private boolean proxyBid;

    public BidRequest(String bidderId, BigDecimal amount, String timestamp, boolean proxyBid) {
        this.bidderId = bidderId;
        this.amount = amount;
        this.timestamp = timestamp;
        this.proxyBid = proxyBid;
    }
}
