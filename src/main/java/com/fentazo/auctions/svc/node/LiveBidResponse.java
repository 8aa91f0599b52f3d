/*
 * Answer to a bid, exposing only the accepted amount and its stamped time.
 */
package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;
import java.util.Date;

public class LiveBidResponse extends GenericServerResponse {

    private String lotId;
    private String bidderId;
    private BigDecimal amount;
    /**
     * Read from ServerDateFormat's UTC text when parsed through JsonParser, whose Date adapter
     * handles this type.
     */
    private Date timestamp;

    public BigDecimal getAmount() {
        return amount;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
