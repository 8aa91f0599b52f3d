/*
 * Gson target for an auction's lot list, filled by reflection; lots stays null when the body has
 * no lots key.
 */
package com.fentazo.auctions.svc.node;

import java.math.BigDecimal;
import java.util.List;

public class AuctionLotsResponse extends GenericServerResponse {

    private List<Lot> lots;

    public List<Lot> getLots() {
        return lots;
    }

    public static class Lot {

        private String id;
        private String name;
        /**
         * BigDecimal keeps the scale, so 120.00 reads back equal to new BigDecimal("120.00").
         */
        private BigDecimal currentBid;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public BigDecimal getCurrentBid() {
            return currentBid;
        }
    }
}
