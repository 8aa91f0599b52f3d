/*
 * Carries the throwable behind a refused session to EventBus subscribers, which read it back
 * through getThrowable.
 */
package com.fentazo.auctions.event;

/** Posted on EventBus when the server refuses the user's session. */
public class SessionErrorEvent {

    private final Throwable mThrowable;

    public SessionErrorEvent(Throwable throwable) {
        this.mThrowable = throwable;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }
}
