/*
 * Stand-in for the Live Auction server, which can't be had here: a small working replacement on
 * the JDK's HTTP server at 127.0.0.1, holding its auctions, rooms and bids in memory.
 */
package auctionserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class LiveAuctionServer {

    private static final String CLIENT_AUTH = "Basic " + Base64.getEncoder()
            .encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes(StandardCharsets.UTF_8));

    private final Gson mGson = new Gson();
    private final Set<String> mTokens;
    private final HttpServer mServer;
    private final Map<String, Map<String, Lot>> mAuctions = new HashMap<>();
    private final Map<String, Lot> mLots = new HashMap<>();
    // auction id -> bidder id -> the Authorization of the user who joined, null for the client
    private final Map<String, Map<String, String>> mRooms = new HashMap<>();
    private int mLastBidder;

    /** Starts at a free port, taking Bearer auth for the given user tokens. */
    public LiveAuctionServer(Set<String> tokens) throws IOException {
        mTokens = tokens;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public synchronized void addLot(String auctionId, String lotId, String name, BigDecimal openingBid) {
        Lot lot = new Lot();
        lot.auctionId = auctionId;
        lot.id = lotId;
        lot.name = name;
        lot.currentBid = openingBid;
        mAuctions.computeIfAbsent(auctionId, id -> new LinkedHashMap<>()).put(lotId, lot);
        mLots.put(lotId, lot);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object answer;
        try {
            answer = route(exchange);
        } catch (Refusal refusal) {
            status = refusal.status;
            answer = Map.of("error", Map.of("code", status, "message", refusal.getMessage()));
        }
        byte[] body = mGson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Object route(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        // /auctions/{auctionId}/room is routed as /auctions/*/room
        String route = exchange.getRequestMethod() + " " + (parts.length == 4 ? "/" + parts[1] + "/*/" + parts[3] : path);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        boolean user = auth != null && auth.startsWith("Bearer ") && mTokens.contains(auth.substring(7));
        if (auth == null ? route.endsWith("/room") || route.endsWith("/bids") : !user && !auth.equals(CLIENT_AUTH)) {
            throw new Refusal(401, "Invalid session or credentials");
        }
        switch (route) {
            case "GET /timestamp":
                return Map.of("timestamp", DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .withZone(ZoneOffset.UTC).format(Instant.now()));
            case "GET /auctions/*/lots":
                return Map.of("lots", new ArrayList<>(auction(parts[2]).values()));
            case "POST /auctions/*/room":
                auction(parts[2]);
                String bidderId = "bidder-" + ++mLastBidder;
                mRooms.computeIfAbsent(parts[2], id -> new HashMap<>()).put(bidderId, user ? auth : null);
                return Map.of("auctionId", parts[2], "bidderId", bidderId);
            case "DELETE /auctions/*/room":
                Map<String, String> room = mRooms.getOrDefault(parts[2], new HashMap<>());
                String left = room.keySet().stream().filter(id -> auth.equals(room.get(id))).findFirst()
                        .orElseThrow(() -> new Refusal(404, "Not in this room"));
                room.values().removeIf(auth::equals);
                return Map.of("auctionId", parts[2], "bidderId", left);
            case "POST /lots/*/bids":
                Lot lot = mLots.get(parts[2]);
                Bid bid = mGson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), Bid.class);
                if (!user) {
                    throw new Refusal(401, "Only a signed-in user can bid");
                } else if (lot == null) {
                    throw new Refusal(404, "No such lot: " + parts[2]);
                } else if (!mRooms.getOrDefault(lot.auctionId, Map.of()).containsKey(bid.bidderId)) {
                    throw new Refusal(403, "Bidder " + bid.bidderId + " has not joined this auction");
                } else if (bid.amount.compareTo(lot.currentBid) <= 0) {
                    throw new Refusal(409, "A bid must be above " + lot.currentBid);
                }
                lot.currentBid = bid.amount;
                return Map.of("lotId", parts[2], "bidderId", bid.bidderId, "amount", bid.amount, "timestamp", bid.timestamp);
            default:
                throw new Refusal(404, "No such resource: " + route);
        }
    }

    private Map<String, Lot> auction(String auctionId) {
        Map<String, Lot> lots = mAuctions.get(auctionId);
        if (lots == null) {
            throw new Refusal(404, "No such auction: " + auctionId);
        }
        return lots;
    }

    private static class Lot {
        private transient String auctionId;
        private String id;
        private String name;
        private BigDecimal currentBid;
    }

    private static class Bid {
        private String bidderId;
        private BigDecimal amount;
        private String timestamp;
    }

    private static class Refusal extends RuntimeException {
        private final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
