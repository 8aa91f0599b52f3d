/*
 * Holds the server time from the timestamp endpoint, plus two fields the caller fills in: the
 * local time and how long the query took. Because those two are transient, Gson neither reads nor
 * writes them.
 */
package com.fentazo.auctions.svc.node;

import java.util.Date;

public class TimestampResponse extends GenericServerResponse {

    private Date timestamp;
    private transient Date localTime;
    private transient long queryTime;

    public Date getTimestamp() {
        return timestamp;
    }

    public Date getLocalTime() {
        return localTime;
    }

    public void setLocalTime(Date localTime) {
        this.localTime = localTime;
    }

    public long getQueryTime() {
        return queryTime;
    }

    public void setQueryTime(long queryTime) {
        this.queryTime = queryTime;
    }
}
