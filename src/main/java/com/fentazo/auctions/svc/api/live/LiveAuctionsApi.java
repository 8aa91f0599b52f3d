package com.fentazo.auctions.svc.api.live;

import com.fentazo.auctions.svc.RawHttpRequest;
import com.fentazo.auctions.svc.err.ServerException;
import com.fentazo.auctions.svc.node.AuctionLotsResponse;
import com.fentazo.auctions.svc.node.BidRequest;
import com.fentazo.auctions.svc.node.JoinRoomResponse;
import com.fentazo.auctions.svc.node.LiveBidResponse;
import com.fentazo.auctions.svc.node.TimestampResponse;
import com.fentazo.auctions.util.AuthController;
import com.fentazo.auctions.util.JsonParser;
import com.fentazo.auctions.util.LogUtil;
import com.fentazo.auctions.util.ServerDateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

/**
 * A class that wraps all the Auctions API queries for the Live Auction server platform.
 */
public class LiveAuctionsApi {

	//=========================================================================================================================
	// STATIC MEMBER DATA
	//=========================================================================================================================

	/**
	 * The tag used for Logging Statements
	 */
	private static final String TAG = LiveAuctionsApi.class.getSimpleName();

	//=========================================================================================================================
	// MEMBER DATA
	//=========================================================================================================================

	/**
	 * The Rest Client for contacting the Auctions API
	 */
	private OkHttpClient mClient;
	private LiveAuctionsApiURLs mApiUrls;
	/**
	 * Formats bid timestamps with milliseconds, which getServerTimeOffset's millisecond precision
	 * relies on.
	 */
	private ServerDateFormat mServerDateFormat;

	//=========================================================================================================================
	// CONSTRUCTORS
	//=========================================================================================================================

	public LiveAuctionsApi( OkHttpClient client, LiveAuctionsApiURLs urls ) {
		mClient = client;
		mApiUrls = urls;
		mServerDateFormat = new ServerDateFormat();
	}

	//=========================================================================================================================
	// METHODS
	//=========================================================================================================================

	/**
	 * This method queries the timestamp multiple times and returns the 'average' value of (serverTime - localTime) accounting
	 * for network delays.
	 *
	 * @param numSamples the number of timestamp queries to perform
	 * @return the average offset in milliseconds, or -1 if no query succeeded
	 */
	public long getServerTimeOffset( int numSamples ) {

		// Failed or null samples are logged and skipped, and the average covers only successful
		// ones. numSamples of zero or less returns -1.
		List<TimestampResponse> samples = new ArrayList<>( Math.max( numSamples, 0 ) );

		for ( int i = 0; i < numSamples; i++ ) {

			try {
				TimestampResponse localTS = getServerTimestamp();
				if ( localTS != null ) {
					samples.add( localTS );
				}
			}
			catch ( Exception e ) {
				LogUtil.LOGE( TAG, e, "Error attempting to getServerTimeOffset (attempt %d)", i + 1 );
			}
		}

		// Final result is initialized to -1, returned when no sample could be taken
		long result = -1L;

		int numReadings = samples.size();
		if ( numReadings > 0 ) {

			// Compute the 'average' of the times

			// First, average up the total queryTimes
			long averageQueryTime = 0L;
			long averageDifference = 0L;
			for ( TimestampResponse ts : samples ) {
				averageQueryTime += ts.getQueryTime();
				// Per-sample offset is the server timestamp minus the local time captured just
				// before that request.
				averageDifference += ts.getTimestamp().getTime() - ts.getLocalTime().getTime();
			}
			// Integer division truncates toward zero, so sub-millisecond remainders are dropped.
			averageQueryTime /= numReadings;

			// Second, compute the actual difference, accounting for latency
			averageDifference /= numReadings;      // Average up the difference
			// The server is assumed to stamp halfway through the round trip. Query times 100 and
			// 140 average 120, and differences 5060 and 5080 average 5070, giving 5070 - 60 =
			// 5010.
			averageDifference -= averageQueryTime / 2;    // Assume average one-way latency

			result = averageDifference;
		}

		return result;
	}

	/**
	 * This method queries the Auction server's current time, and returns the associated TimestampResponse object
	 *
	 * @return the value returned in the timestamp field, along with other information (like local time)
	 * @throws IOException
	 * @throws ServerException
	 */
	public TimestampResponse getServerTimestamp() throws ServerException, IOException {

		String request_url = mApiUrls.getTimestampURL();
		TimestampResponse localTS = null;

		try {

			String bearerToken = AuthController.getInstance().getAuthToken();

			RawHttpRequest rhr = new RawHttpRequest( mClient, request_url );
			rhr.get().acceptsJson().bearerToken( bearerToken ).header( "Accept-Language", Locale.getDefault().toString().replace
					( '_', '-' ) );

			// Capture the current time, followed by sending the request, followed by receiving the return code
			// We want to make sure that we are fairly close to the server's transmission time, so we limit
			// anything that would add to our latency (like I/O) until after the web request is complete
			Date clientTimeBeforeReq = new Date();
			// The clock starts only after the request is built, so setup cost stays out of the
			// measured query time.
			long clientMillisBefore = System.currentTimeMillis();
			rhr.code();

			InputStream is = rhr.stream();
			// The window ends once the body stream is opened, before JSON parsing, keeping parse
			// time out of queryTime.
			long clientMillisAfter = System.currentTimeMillis();
			long requestMillis = clientMillisAfter - clientMillisBefore;

			localTS = JsonParser.getInstance().fromJson( is, TimestampResponse.class );

			// The pre-request Date matches the start of the queryTime window, which the
			// half-latency correction depends on.
			localTS.setLocalTime( clientTimeBeforeReq );
			localTS.setQueryTime( requestMillis );

			// Times are set before the error check, and the thrown ServerException is not caught
			// here, so it reaches the caller.
			if ( localTS.hasError() ) {
				throw ServerException.createInstance( localTS.getError() );
			}
		}
		catch ( MalformedURLException e ) {
			// MalformedURLException extends IOException and must be caught first. Here it is only
			// logged, and the method returns null, which getServerTimeOffset skips as a missing
			// sample.
			LogUtil.LOGE( TAG, e, "Malformed URL" );
		}
		catch ( IOException e ) {
			LogUtil.LOGE( TAG, e, "IO" );
			throw e;
		}
		return localTS;
	}

	/**
	 * Join the auction
	 */
	public JoinRoomResponse joinRoom( String auctionId ) throws ServerException, IOException, JsonParser.JsonParsingException {

		String request_url = mApiUrls.getJoinAuctionRoomURL( auctionId );
		JoinRoomResponse result = null;
		String bearerToken = AuthController.getInstance().getAuthToken();

		try {

			RawHttpRequest rhr = new RawHttpRequest( mClient, request_url );
			// Without a user token, joining falls back to client Basic auth, unlike bid and
			// getAuctionLots, which always send the bearer token.
			if ( bearerToken != null ) {
				rhr.post().acceptsJson().bearerToken( bearerToken ).header( "Accept-Language", Locale.getDefault().toString().replace
						( '_', '-' ) );
			}
			else {
				rhr.post().acceptsJson().basicAuth( "YOUR_CLIENT_ID",
						"YOUR_CLIENT_SECRET" ).header( "Accept-Language",
						Locale.getDefault().toString().replace
								( '_', '-' ) );
			}

			rhr.code();

			InputStream is = rhr.stream();
			result = JsonParser.getInstance().fromJson( is, JoinRoomResponse.class );

		}
		catch ( MalformedURLException e ) {

			// Only a malformed URL yields null, while other IOExceptions are rethrown after
			// logging.
			result = null;
			LogUtil.LOGE( TAG, e, "Malformed URL" );
		}
		catch ( IOException e ) {

			LogUtil.LOGE( TAG, e, "IO" );
			throw e;
		}

		return result;
	}

	/**
	 * Places a bid in an auction
	 */
	public LiveBidResponse bid( String bidderId, String auctionLotId, BigDecimal bidAmount, long timestampOffsetMS, boolean proxyBid )
			throws ServerException, IOException, JsonParser.JsonParsingException {

		String request_url = mApiUrls.getBidURL( auctionLotId );
		LiveBidResponse result = null;

		String bearerToken = AuthController.getInstance().getAuthToken();

		try {
			RawHttpRequest rhr = new RawHttpRequest( mClient, request_url );

			// Compute the local timestamp time, in server-synched terms
			Date timestamp = new Date();
			// Shifts local time into server terms. A local 1,000,000 ms with an offset of 5,010 ms
			// is sent as 1,005,010 ms.
			timestamp.setTime( timestamp.getTime() + timestampOffsetMS );
			String strTimestamp = mServerDateFormat.formatWithMilliseconds( timestamp );

			// Build the request payload
			BidRequest bid = new BidRequest( bidderId, bidAmount, strTimestamp, proxyBid );
			// Sent as a UTF-8 JSON body, matching the content type set below.
			String strBidPayload = JsonParser.getInstance().toJson( bid );

			// Send the actual request to the server
			rhr.post().acceptsJson().bearerToken( bearerToken ).contentType( "application/json", "UTF-8" )
					.header( "Accept-Language", Locale.getDefault().toString().replace
							( '_', '-' ) ).send( strBidPayload );
			rhr.code();

			// Parse the incoming response contents
			InputStream is = rhr.stream();
			result = JsonParser.getInstance().fromJson( is, LiveBidResponse.class );

			// A bid the server rejects comes back as a thrown ServerException, not as a returned
			// response.
			if ( result.hasError() ) {
				throw ServerException.createInstance( result.getError() );
			}
		}
		catch ( MalformedURLException e ) {
			LogUtil.LOGE( TAG, e, "Malformed URL" );
		}
		catch ( IOException e ) {
			LogUtil.LOGE( TAG, e, "IO" );
			throw e;
		}
		return result;
	}

	/**
	 * Gets the list of all existing lots for an auction
	 */
	public AuctionLotsResponse getAuctionLots( String request_url ) throws ServerException, IOException, JsonParser.JsonParsingException {

		// Takes a full URL rather than building it from mApiUrls, so callers choose the endpoint.
		AuctionLotsResponse lots = null;

		String bearerToken = AuthController.getInstance().getAuthToken();

		try {
			RawHttpRequest rhr = new RawHttpRequest( mClient, request_url );
			rhr.get().acceptsJson().bearerToken( bearerToken ).header( "Accept-Language", Locale.getDefault().toString().replace
					( '_', '-' ) );

			rhr.code();
			InputStream is = rhr.stream();
			lots = JsonParser.getInstance().fromJson( is, AuctionLotsResponse.class );

			if ( lots.hasError() ) {
				throw ServerException.createInstance( lots.getError() );
			}
		}
		catch ( MalformedURLException ex ) {
			LogUtil.LOGE( TAG, ex, "Malformed URL" );
		}
		catch ( IOException ex ) {
			LogUtil.LOGE( TAG, ex, "IO" );
			throw ex;
		}

		// Null only when the URL was malformed. Other failures throw.
		return lots;
	}
}
