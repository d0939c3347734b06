/*
 * Drives the Mobilecore ad plugin's actions through CordovaHost and compares each call's events,
 * in order, with the expected lines. The MobileCore class in com.ironsource.mobilcore records
 * which units are loaded and whether the stickee shows. Its init reports each unit's success and
 * then loads the interstitial. Showing a unit drops it from the loaded set, so each test starts
 * with setOptions, and each show needs a fresh load.
 */
package com.prividor.cordova.mobilecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ironsource.mobilcore.MobileCore;
import com.prividor.cordova.CordovaHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobilecorePluginTest {

	private static final String SET_OPTIONS = "{\"devHash\": \"demo\"}";

	private final CordovaHost host = new CordovaHost();

	/** Runs one Mobilecore call and returns its results, a line each as "STATUS event type". */
	private String call(String action, String options) throws Exception {
		StringBuilder lines = new StringBuilder();
		// Each result's message is a JSON object holding "event" and "type". An empty string means
		// no result came, and only after CordovaHost has waited 3 s.
		for (CordovaHost.Result result : host.call("Mobilecore", action, "[" + options + "]")) {
			JSONObject message = new JSONObject(result.message);
			lines.append(result.status + " " + message.getString("event") + " " + message.getString("type") + "\n");
		}
		return lines.toString();
	}

	private String ad(String action, String adType) throws Exception {
		return call(action, "{\"adType\": \"" + adType + "\"}");
	}

	@Test
	public void setOptionsInitsEveryUnit() throws Exception {
		// All four events reach the one setOptions callback because each result keeps the
		// callback. The interstitial's READY comes last because init loads it only after every
		// unit has reported success.
		assertEquals("OK INTERSTITIAL_INIT_SUCCEEDED init\n"
				+ "OK STICKEEZ_INIT_SUCCEEDED init\n"
				+ "OK DIRECT_TO_MARKET_INIT_SUCCEEDED init\n"
				+ "OK INTERSTITIAL_READY intersitial\n", call("setOptions", SET_OPTIONS));
	}

	@Test
	public void loadAdMakesTheUnitReady() throws Exception {
		call("setOptions", SET_OPTIONS);
		assertEquals("OK STICKEEZ_READY stickeez\n", ad("loadAd", "stickeez"));
		assertEquals("OK DIRECT_TO_MARKET_READY directToMarket\n", ad("loadAd", "directToMarket"));
	}

	@Test
	public void showAdPresentsAReadyUnit() throws Exception {
		call("setOptions", SET_OPTIONS);
		// The interstitial needs no loadAd here, since setOptions already loaded it.
		assertEquals("OK INTERSTITIAL_PRESENT intersitial\n", ad("showAd", "intersitial"));
		ad("loadAd", "stickeez");
		assertEquals("OK STICKEEZ_PRESENT stickeez\n", ad("showAd", "stickeez"));
		ad("loadAd", "directToMarket");
		assertEquals("OK DIRECT_TO_MARKET_PRESENT directToMarket\n", ad("showAd", "directToMarket"));
	}

	@Test
	public void destroyAdHidesTheStickee() throws Exception {
		call("setOptions", SET_OPTIONS);
		ad("loadAd", "stickeez");
		ad("showAd", "stickeez");
		assertTrue(MobileCore.isStickeeShowing());
		// destroyAd sends no event, so the call returns empty after the wait; only the stickee
		// flag shows its effect.
		assertEquals("", ad("destroyAd", "stickeez"));
		assertFalse(MobileCore.isStickeeShowing());
	}

	@Test
	public void isAdReadyAnswersNothing() throws Exception {
		call("setOptions", SET_OPTIONS);
		assertEquals("", ad("isAdReady", "stickeez"));
	}

	@Test
	public void unitsThatAreNotInitedOrReadyAnswerErrors() throws Exception {
		assertEquals("ERROR STICKEEZ_NOT_INITED stickeez\n", ad("loadAd", "stickeez"));
		assertEquals("ERROR DIRECT_TO_MARKET_NOT_INITED directToMarket\n", ad("loadAd", "directToMarket"));
		call("setOptions", SET_OPTIONS);
		// The first show consumes the loaded interstitial, so the next show finds it not ready.
		ad("showAd", "intersitial");
		assertEquals("ERROR INTERSTITIAL_NOT_READY intersitial\n", ad("showAd", "intersitial"));
		assertEquals("ERROR STICKEEZ_NOT_READY stickeez\n", ad("showAd", "stickeez"));
		assertEquals("ERROR DIRECT_TO_MARKET_NOT_READY directToMarket\n", ad("showAd", "directToMarket"));
	}

	@Test
	public void badCallsAreAnsweredByCordova() throws Exception {
		// "{}" lacks "devHash", which is expected to surface as JSON_EXCEPTION.
		assertEquals("JSON_EXCEPTION", host.call("Mobilecore", "setOptions", "[{}]").get(0).status);
		// hideAd matches no case in execute, which returns false, so Cordova answers
		// INVALID_ACTION.
		assertEquals("INVALID_ACTION", host.call("Mobilecore", "hideAd", "[{}]").get(0).status);
	}
}
