/*
 * Runs LiveAuctionsApi and AuctionsApiRawHttpRequestHelper against a LiveAuctionServer on loopback
 * that holds auction A1 with lots L1 and L2. Each test gets a fresh server, and the field
 * initializers set the shared AuthController token to "user-token". stop() clears the token and
 * shuts the server, because the token is process-wide state. answering() checks the clock-offset
 * math by replacing getServerTimestamp with canned samples. onEvent counts SessionErrorEvents
 * while the test is registered on EventBus.
 */
package com.fentazo.auctions.svc.api.auctions;

import static org.junit.Assert.*;

import auctionserver.LiveAuctionServer;

import com.fentazo.auctions.event.SessionErrorEvent;
import com.fentazo.auctions.svc.api.live.LiveAuctionsApi;
import com.fentazo.auctions.svc.api.live.LiveAuctionsApiURLs;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.err.SessionException;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.TimestampResponse;
import com.fentazo.auctions.util.AuthController;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class AuctionsApiTest {

    /**
     * Field initializers run in order, so the server exists before the URLs and api are built from
     * its base URL.
     */
    private final LiveAuctionServer server = startServer();
    private final String lotsUrl = server.getBaseUrl() + "/auctions/A1/lots";
    private final String roomUrl = server.getBaseUrl() + "/auctions/A1/room";
    private final LiveAuctionsApi api = new LiveAuctionsApi(new OkHttpClient(), new LiveAuctionsApiURLs(server.getBaseUrl()));
    private final AuctionsApiRawHttpRequestHelper helper = new AuctionsApiRawHttpRequestHelper(
            new AuctionsApiAuthHeaderBuilder(AuthController.getInstance()), new OkHttpClient());
    /**
     * Counts events only while the test is registered, which only the helper test does.
     */
    private int sessionErrors;

    static LiveAuctionServer startServer() {
        try {
            // The server takes only "user-token" as Bearer auth.
            LiveAuctionServer server = new LiveAuctionServer(Set.of("user-token"));
            server.addLot("A1", "L1", "Clock", new BigDecimal("120.00"));
            server.addLot("A1", "L2", "Vase", new BigDecimal("80.00"));
            AuthController.getInstance().setAuthToken("user-token");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void stop() {
        EventBus.getDefault().unregister(this);
        // The token lives in a singleton, so leaving it set would carry over into the next test.
        AuthController.getInstance().setAuthToken(null);
        server.stop();
    }

    public void onEvent(SessionErrorEvent event) {
        sessionErrors++;
    }

    @Test
    public void serverClockSync() throws Exception {
        TimestampResponse ts = api.getServerTimestamp();
        // Server time and the local time stamped around the query are expected within 5 s of each
        // other.
        assertTrue(Math.abs(ts.getTimestamp().getTime() - ts.getLocalTime().getTime()) < 5000);
        assertTrue(Math.abs(api.getServerTimeOffset(3)) < 1000);
        // An unusable base URL makes every sample fail, and -1 is expected to mark that no offset
        // could be measured.
        assertEquals(-1, new LiveAuctionsApi(new OkHttpClient(), new LiveAuctionsApiURLs("no url")).getServerTimeOffset(3));
    }

    @Test
    public void offsetAveragesTheSamplesLessHalfTheQueryTime() {
        // The expected offset is server minus local time less half the query time, averaged over
        // the samples that succeed. Here 5060 − 100/2 and 5080 − 140/2 both give 5010, and the
        // failed middle sample is left out.
        assertEquals(5010, answering(sample(100, 5060), null, sample(140, 5080)).getServerTimeOffset(3));
        // A single sample that fails leaves nothing to average, giving -1.
        assertEquals(-1, answering((TimestampResponse) null).getServerTimeOffset(1));
        // Zero or negative counts are expected to query nothing, since answering() with no samples
        // would throw on any query.
        assertEquals(-1, answering().getServerTimeOffset(0));
        assertEquals(-1, answering().getServerTimeOffset(-2));
    }

    @Test
    public void joinRoomAsUserOrClient() throws Exception {
        assertNotNull(api.joinRoom("A1").getBidderId());
        // With no user token the join is expected to go ahead as the client and still get a bidder
        // id.
        AuthController.getInstance().setAuthToken(null);
        assertNotNull(api.joinRoom("A1").getBidderId());
        // An unknown auction is expected to come back as a response carrying error code 404 rather
        // than as an exception.
        assertEquals(404, api.joinRoom("A9").getError().getCode());
    }

    @Test
    public void bidAboveTheCurrentBidBecomesIt() throws Exception {
        // lotsUrl is passed whole, since LiveAuctionsApiURLs builds no lots URL.
        AuctionLotsResponse.Lot clock = api.getAuctionLots(lotsUrl).getLots().get(0);
        assertEquals("Clock", clock.getName());
        assertEquals(new BigDecimal("120.00"), clock.getCurrentBid());
        String bidderId = api.joinRoom("A1").getBidderId();
        long before = System.currentTimeMillis();
        // The offset argument of 60000 is expected to stamp the bid a minute ahead of local time,
        // bounded by the clock before and after the call.
        long stamped = api.bid(bidderId, "L1", new BigDecimal("130.00"), 60000, false).getTimestamp().getTime();
        assertTrue(stamped >= before + 60000 && stamped <= System.currentTimeMillis() + 60000);
        assertEquals(new BigDecimal("130.00"), api.getAuctionLots(lotsUrl).getLots().get(0).getCurrentBid());
        try {
            // The same amount is not above the current 130.00, so the server refuses with 409: a
            // ServerException that is not a SessionException.
            api.bid(bidderId, "L1", new BigDecimal("130.00"), 0, false);
            fail();
        } catch (ServerException e) {
            assertFalse(e instanceof SessionException);
        }
    }

    @Test
    public void helperPostsAndDeletesWithTheRightAuthorization() throws Exception {
        // Registering lets onEvent count the SessionErrorEvents the helper posts.
        EventBus.getDefault().register(this);
        // true asks for the user's Bearer token; leaving with the same token is expected to report
        // the same bidder.
        String bidderId = helper.postData(roomUrl, true, JoinRoomResponse.class).getBidderId();
        assertEquals(bidderId, helper.deleteData(roomUrl, true, JoinRoomResponse.class).getBidderId());
        // A token the server doesn't hold, so user auth will now be refused.
        AuthController.getInstance().setAuthToken("refused-token");
        // false means client auth, which doesn't depend on the token, so this join still succeeds.
        assertNotNull(helper.postData(roomUrl, false, JoinRoomResponse.class).getBidderId());
        try {
            // With the user token refused, the helper is expected to throw SessionException and
            // post exactly one SessionErrorEvent.
            helper.postData(roomUrl, true, JoinRoomResponse.class);
            fail();
        } catch (SessionException e) {
            assertEquals(1, sessionErrors);
        }
    }

    private static TimestampResponse sample(long queryTime, long difference) {
        // This anonymous subclass fixes the server time at local 1000 plus difference; for
        // example, sample(100, 5060) gives 6060 ms.
        TimestampResponse ts = new TimestampResponse() {
            @Override
            public Date getTimestamp() {
                return new Date(1000 + difference);
            }
        };
        ts.setLocalTime(new Date(1000));
        ts.setQueryTime(queryTime);
        return ts;
    }

    /** Its timestamp queries give these samples, a null one failing. */
    private static LiveAuctionsApi answering(TimestampResponse... samples) {
        // Passes a null client and null URLs; only the overridden query is expected to run.
        return new LiveAuctionsApi(null, null) {
            int next;

            @Override
            public TimestampResponse getServerTimestamp() throws IOException {
                // next advances even on a failure, so a null sample is consumed and the next query
                // reads the one after it. A query past the end of the array throws
                // ArrayIndexOutOfBoundsException.
                if (samples[next++] == null) {
                    throw new IOException("Server down");
                }
                return samples[next - 1];
            }
        };
    }
}
