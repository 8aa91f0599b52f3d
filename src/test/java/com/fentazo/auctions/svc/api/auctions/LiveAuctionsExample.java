/*
 * Walks through the whole flow against a running server: it measures the clock offset, joins A1,
 * lists the lots, bids ten above the first lot and lists them again. It then joins and leaves
 * through the raw helper, and finally delivers two push payloads to GcmService. It reuses
 * AuctionsApiTest.startServer and GcmServiceTest's static helpers, so it shares their setup and
 * the AuthController token startServer sets. It prints rather than asserts.
 */
package com.fentazo.auctions.svc.api.auctions;

import static com.fentazo.auctions.gcm.GcmServiceTest.*;

import android.app.Notification;

import auctionserver.LiveAuctionServer;

import com.fentazo.auctions.svc.api.live.LiveAuctionsApi;
import com.fentazo.auctions.svc.api.live.LiveAuctionsApiURLs;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.PushNotification;
import com.fentazo.auctions.util.AuthController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.List;

import okhttp3.OkHttpClient;

/** The start: the host's and the caller's part, printing what each job gives. */
@RunWith(RobolectricTestRunner.class)
public class LiveAuctionsExample {

    @Test
    public void run() throws Exception {
        LiveAuctionServer server = AuctionsApiTest.startServer();
        LiveAuctionsApiURLs urls = new LiveAuctionsApiURLs(server.getBaseUrl());
        LiveAuctionsApi api = new LiveAuctionsApi(new OkHttpClient(), urls);
        String lotsUrl = server.getBaseUrl() + "/auctions/A1/lots";

        // The offset measured here is the one the bid below stamps its time with.
        long offset = api.getServerTimeOffset(3);
        String bidderId = api.joinRoom("A1").getBidderId();
        System.out.println("Server time offset of 3 samples: " + offset + " ms; joined A1 as " + bidderId);
        // get(0) is L1, because the server keeps an auction's lots in the order they were added.
        AuctionLotsResponse.Lot lot = printLots(api.getAuctionLots(lotsUrl)).get(0);
        // BigDecimal.TEN added to L1's 120.00 gives 130.00, which is above the current bid, so the
        // server takes it.
        LiveBidResponse bid = api.bid(bidderId, lot.getId(), lot.getCurrentBid().add(BigDecimal.TEN), offset, false);
        System.out.println("Bid of " + bid.getAmount() + " on " + lot.getId() + " stamped " + bid.getTimestamp());
        printLots(api.getAuctionLots(lotsUrl));

        AuctionsApiRawHttpRequestHelper helper = new AuctionsApiRawHttpRequestHelper(
                new AuctionsApiAuthHeaderBuilder(AuthController.getInstance()), new OkHttpClient());
        String roomUrl = urls.getJoinAuctionRoomURL("A1");
        // The client's join gets a fresh bidder id, for example bidder-2 after the earlier
        // bidder-1. The user's leave is expected to report the id from the api.joinRoom call
        // above.
        System.out.println("Helper: the client joined as " + helper.postData(roomUrl, false, JoinRoomResponse.class).getBidderId()
                + "; the user's " + helper.deleteData(roomUrl, true, JoinRoomResponse.class).getBidderId() + " left");
        // The server is stopped before the push part, which makes no HTTP calls.
        server.stop();

        // The receiver is registered before the deliveries so that the broadcast is caught.
        List<PushNotification> broadcasts = listenForBroadcasts();
        deliver(payload("broadcast", "Lot L2", "Bidding opens"));
        deliver(payload("outbid", "Outbid", "Your bid on L1 was topped"));
        // The broadcast payload lands in the list, and the outbid payload becomes the first
        // notification.
        System.out.println("Broadcast received: " + broadcasts.get(0).getMessage() + "; notification posted: "
                + notifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    /**
     * Prints each lot's id, name and current bid, and returns the list for the caller to pick
     * from.
     */
    private static List<AuctionLotsResponse.Lot> printLots(AuctionLotsResponse lots) {
        lots.getLots().forEach(lot -> System.out.println("  lot " + lot.getId() + " " + lot.getName() + ": " + lot.getCurrentBid()));
        return lots.getLots();
    }
}
