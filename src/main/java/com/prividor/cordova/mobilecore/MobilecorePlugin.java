/*
 * Connects the MobileCore ad SDK to the generic ad plugin base for three ad units: interstitial,
 * stickeez and directToMarket. setOptions reads the dev hash, registers one SDK event listener and
 * then starts the SDK, both on the UI thread. The listener turns each SDK event into a
 * callbackSuccess or callbackFailure carrying an event name and a unit tag, and keeps per-unit
 * init flags and the inherited interstitialReady flag up to date. __loadAd is gated by those init
 * flags, while __showAd asks the SDK directly whether a unit is ready, so setOptions must run
 * before any load can succeed.
 */
package com.prividor.cordova.mobilecore;

import com.ironsource.mobilcore.AdUnitEventListener;
import com.ironsource.mobilcore.AdUnitEventListener.EVENT_TYPE;
import com.ironsource.mobilcore.MobileCore;
import com.ironsource.mobilcore.MobileCore.AD_UNITS;
import com.ironsource.mobilcore.MobileCore.AD_UNIT_TRIGGER;
import com.ironsource.mobilcore.MobileCore.LOG_TYPE;
import com.ironsource.mobilcore.UserProperties;
import com.ironsource.mobilcore.UserProperties.AgeRange;
import com.prividor.cordova.ad.GenericAdPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class MobilecorePlugin extends GenericAdPlugin {

	private static final String LOGTAG = "MOBILECORE";

	/**
	 * Key in the setOptions object whose string value is passed to MobileCore.init.
	 */
	public static final String ARG_DEV_HASH = "devHash";
	public static final String DIRECT_TO_MARKET_INIT_SUCCEEDED = "DIRECT_TO_MARKET_INIT_SUCCEEDED";
	public static final String DIRECT_TO_MARKET_INIT_FAILED = "DIRECT_TO_MARKET_INIT_FAILED";
	public static final String INTERSTITIAL_INIT_FAILED = "INTERSTITIAL_INIT_FAILED";
	public static final String INTERSTITIAL_INIT_SUCCEEDED = "INTERSTITIAL_INIT_SUCCEEDED";
	public static final String STICKEEZ_INIT_SUCCEEDED = "STICKEEZ_INIT_SUCCEEDED";
	public static final String STICKEEZ_INIT_FAILED = "STICKEEZ_INIT_FAILED";
	public static final String INIT_SUCCESS = "INIT_SUCCEEDED";
	public static final String INIT_FAILED = "INIT_FAILED";
	public static final String DIRECT_TO_MARKET_NOT_INITED = "DIRECT_TO_MARKET_NOT_INITED";
	public static final String DIRECT_TO_MARKET_READY = "DIRECT_TO_MARKET_READY";
	public static final String DIRECT_TO_MARKET_LOAD_ERROR = "DIRECT_TO_MARKET_LOAD_ERROR";
	public static final String DIRECT_TO_MARKET_SHOW_ERROR = "DIRECT_TO_MARKET_SHOW_ERROR";
	public static final String DIRECT_TO_MARKET_PRESENT = "DIRECT_TO_MARKET_PRESENT";
	public static final String DIRECT_TO_MARKET_NOT_READY = "DIRECT_TO_MARKET_NOT_READY";
	public static final String STICKEEZ_NOT_INITED = "STICKEEZ_NOT_INITED";
	public static final String STICKEEZ_READY = "STICKEEZ_READY";
	public static final String STICKEEZ_LOAD_ERROR = "STICKEEZ_LOAD_ERROR";
	public static final String STICKEEZ_SHOW_ERROR = "STICKEEZ_SHOW_ERROR";
	public static final String STICKEEZ_PRESENT = "STICKEEZ_PRESENT";
	public static final String STICKEEZ_NOT_READY = "STICKEEZ_NOT_READY";
	public static final String INTERSITIAL_NOT_INITED = "INTERSITIAL_NOT_INITED";
	public static final String INTERSTITIAL_READY = "INTERSTITIAL_READY";
	public static final String INTERSTITIAL_LOAD_ERROR = "INTERSTITIAL_LOAD_ERROR";
	public static final String INTERSTITIAL_SHOW_ERROR = "INTERSTITIAL_SHOW_ERROR";
	public static final String INTERSTITIAL_PRESENT = "INTERSTITIAL_PRESENT";
	public static final String INTERSTITIAL_NOT_READY = "INTERSTITIAL_NOT_READY";

	/**
	 * The three init flags are written only by the listener's init-succeeded and init-failed
	 * branches, and are cleared again in pluginInitialize.
	 */
	private boolean isIntersitialInited;

	private boolean isStickeezInited;

	private boolean isDirectToMarketInited;

	@Override
	protected String __getProductShortName() {
		return "Mobilecore";
	}
	
	@Override
	protected void pluginInitialize() {
		// Clearing the flags means __loadAd rejects directToMarket and stickeez with a NOT_INITED
		// failure until the SDK reports their init as succeeded.
		super.pluginInitialize();
		
		// Reset ad unit init flags
		isIntersitialInited = false;
		isStickeezInited = false;
		isDirectToMarketInited = false;
		
	}

	/**
	 * No result is sent here; readiness reaches the script side only through the listener's READY
	 * and NOT_READY events.
	 */
	@Override
	protected void __isAdReady(JSONObject adOptions) {
		// do nothing
	}

	@Override
	public boolean setOptions(JSONObject options) throws JSONException {
		super.setOptions(options);
		// Read before any SDK work, so a missing dev hash makes getString throw JSONException out
		// of setOptions before the listener is registered or init is started.
		final String devHash = options.getString(ARG_DEV_HASH);

		final UserProperties userProperties = new UserProperties()
				.setAgeRange(AgeRange._O_13);

		// Both steps post to the UI thread in this order, so the listener is in place before
		// MobileCore.init runs and does not miss the init events.
		setAdUnitEventListener();

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// All three ad units are passed to init, and each reports its own init result to
				// the listener.
				MobileCore.init(getActivity(), devHash, LOG_TYPE.PRODUCTION,
						userProperties, AD_UNITS.INTERSTITIAL, AD_UNITS.STICKEEZ,
						AD_UNITS.DIRECT_TO_MARKET);
			}
		});

		return true;
	}

	private void setAdUnitEventListener() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MobileCore.setAdUnitEventListener(new AdUnitEventListener() {
					@Override
					public void onAdUnitEvent(AD_UNITS adUnits,
							EVENT_TYPE adEventType,
							AD_UNIT_TRIGGER... triggerIdentifiers) {
						// Three independent if-else chains follow, one per unit, so an event
						// matches at most one branch in total. Init events carry the tag "init"
						// and all others carry the unit's tag; an event that matches no branch is
						// ignored.
						if (adUnits == AD_UNITS.INTERSTITIAL
								&& adEventType == EVENT_TYPE.AD_UNIT_INIT_SUCCEEDED) {
							isIntersitialInited = true;
							callbackSuccess(INTERSTITIAL_INIT_SUCCEEDED,"init");
						} else if (adUnits == AD_UNITS.INTERSTITIAL
								&& adEventType == EVENT_TYPE.AD_UNIT_INIT_FAILED) {
							isIntersitialInited = false;
							// INIT_FAILED, LOAD_ERROR, SHOW_ERROR, NOT_READY and SHOW all set
							// interstitialReady to false, so after a show it stays false until the
							// next READY event.
							interstitialReady = false;
							callbackFailure(INTERSTITIAL_INIT_FAILED,"init");
						} else if (adUnits == AD_UNITS.INTERSTITIAL
								&& adEventType == EVENT_TYPE.AD_UNIT_READY) {
							interstitialReady = true;
							// The tag is spelled "intersitial", the same spelling that __showAd
							// compares adType against.
							callbackSuccess(INTERSTITIAL_READY, "intersitial");
						} else if (adUnits == AD_UNITS.INTERSTITIAL
								&& adEventType == EVENT_TYPE.AD_UNIT_LOAD_ERROR) {
							interstitialReady = false;
							callbackFailure(INTERSTITIAL_LOAD_ERROR, "intersitial");
						} else if (adUnits == AD_UNITS.INTERSTITIAL
								&& adEventType == EVENT_TYPE.AD_UNIT_SHOW_ERROR) {
							interstitialReady = false;
							callbackFailure(INTERSTITIAL_SHOW_ERROR, "intersitial");
						} else if (adUnits == AD_UNITS.INTERSTITIAL
								&& adEventType == EVENT_TYPE.AD_UNIT_NOT_READY) {
							interstitialReady = false;
							callbackFailure(INTERSTITIAL_NOT_READY, "intersitial");
						} else if (adUnits == AD_UNITS.INTERSTITIAL
								&& adEventType == EVENT_TYPE.AD_UNIT_SHOW) {
							interstitialReady = false;
							callbackSuccess(INTERSTITIAL_PRESENT, "intersitial");
						}
						// STICKEEZ
						if (adUnits == AD_UNITS.STICKEEZ
								&& adEventType == EVENT_TYPE.AD_UNIT_INIT_SUCCEEDED) {
							isStickeezInited = true;
							callbackSuccess(STICKEEZ_INIT_SUCCEEDED,"init");
						} else if (adUnits == AD_UNITS.STICKEEZ
								&& adEventType == EVENT_TYPE.AD_UNIT_INIT_FAILED) {
							isStickeezInited = false;
							callbackFailure(STICKEEZ_INIT_FAILED,"init");
						} else if (adUnits == AD_UNITS.STICKEEZ
								&& adEventType == EVENT_TYPE.AD_UNIT_READY) {
							callbackSuccess(STICKEEZ_READY, "stickeez");
						} else if (adUnits == AD_UNITS.STICKEEZ
								&& adEventType == EVENT_TYPE.AD_UNIT_INIT_FAILED) {
							callbackFailure(STICKEEZ_INIT_FAILED, "stickeez");
						} else if (adUnits == AD_UNITS.STICKEEZ
								&& adEventType == EVENT_TYPE.AD_UNIT_LOAD_ERROR) {
							callbackFailure(STICKEEZ_LOAD_ERROR, "stickeez");
						} else if (adUnits == AD_UNITS.STICKEEZ
								&& adEventType == EVENT_TYPE.AD_UNIT_SHOW_ERROR) {
							callbackFailure(STICKEEZ_SHOW_ERROR, "stickeez");
						} else if (adUnits == AD_UNITS.STICKEEZ
								&& adEventType == EVENT_TYPE.AD_UNIT_NOT_READY) {
							callbackFailure(STICKEEZ_NOT_READY, "stickeez");
						} else if (adUnits == AD_UNITS.STICKEEZ
								&& adEventType == EVENT_TYPE.AD_UNIT_SHOW) {
							callbackSuccess(STICKEEZ_PRESENT, "stickeez");
						}
						// DIRECT_TO_MARKET
						if (adUnits == AD_UNITS.DIRECT_TO_MARKET
								&& adEventType == EVENT_TYPE.AD_UNIT_INIT_SUCCEEDED) {
							isDirectToMarketInited = true;
							callbackSuccess(DIRECT_TO_MARKET_INIT_SUCCEEDED,"init");
						} else if (adUnits == AD_UNITS.DIRECT_TO_MARKET
								&& adEventType == EVENT_TYPE.AD_UNIT_INIT_FAILED) {
							isDirectToMarketInited = false;
							callbackFailure(DIRECT_TO_MARKET_INIT_FAILED,"init");
						} else if (adUnits == AD_UNITS.DIRECT_TO_MARKET
								&& adEventType == EVENT_TYPE.AD_UNIT_READY) {
							callbackSuccess(DIRECT_TO_MARKET_READY, "directToMarket");
						} else if (adUnits == AD_UNITS.DIRECT_TO_MARKET
								&& adEventType == EVENT_TYPE.AD_UNIT_INIT_FAILED) {
							callbackFailure(DIRECT_TO_MARKET_INIT_FAILED, "directToMarket");
						} else if (adUnits == AD_UNITS.DIRECT_TO_MARKET
								&& adEventType == EVENT_TYPE.AD_UNIT_LOAD_ERROR) {
							callbackFailure(DIRECT_TO_MARKET_LOAD_ERROR, "directToMarket");
						} else if (adUnits == AD_UNITS.DIRECT_TO_MARKET
								&& adEventType == EVENT_TYPE.AD_UNIT_SHOW_ERROR) {
							callbackFailure(DIRECT_TO_MARKET_SHOW_ERROR, "directToMarket");
						} else if (adUnits == AD_UNITS.DIRECT_TO_MARKET
								&& adEventType == EVENT_TYPE.AD_UNIT_NOT_READY) {
							callbackFailure(DIRECT_TO_MARKET_NOT_READY, "directToMarket");
						} else if (adUnits == AD_UNITS.DIRECT_TO_MARKET
								&& adEventType == EVENT_TYPE.AD_UNIT_SHOW) {
							callbackSuccess(DIRECT_TO_MARKET_PRESENT, "directToMarket");
						}
					}
				});
			}
		});
    }
			
	@Override
	protected void __loadAd(JSONObject options) {
		String adType;
		AD_UNIT_TRIGGER trigger;
		adType = options.optString("adType");

		// Both branches choose DEFAULT, so adId has no effect on the trigger.
		if (options.optString("adId") == "") {
			trigger = AD_UNIT_TRIGGER.DEFAULT;
		} else {
			trigger = AD_UNIT_TRIGGER.DEFAULT;
		}
        // Only directToMarket and stickeez are loaded here; "intersitial" or any other adType
        // falls through with no SDK call and no result.
        if (adType.equals("directToMarket")) {
        	if (isDirectToMarketInited) {
        		MobileCore.loadAdUnit(AD_UNITS.DIRECT_TO_MARKET, trigger);
        	}
        	else {
        		// No load is attempted for a unit whose init has not succeeded; the caller gets a
        		// NOT_INITED failure instead.
        		callbackFailure(DIRECT_TO_MARKET_NOT_INITED, "directToMarket");
        	} 
        } else if (adType.equals("stickeez")) {
        	if (isStickeezInited) {
        		MobileCore.loadAdUnit(AD_UNITS.STICKEEZ, trigger);
        	}
        	else {
        		callbackFailure(STICKEEZ_NOT_INITED, "stickeez");
        	} 
        }		
	}

	@Override
	protected void __showAd(JSONObject options) {
		// Show uses the same DEFAULT trigger as load, and readiness is asked of the SDK rather
		// than taken from interstitialReady.
		AD_UNIT_TRIGGER trigger = AD_UNIT_TRIGGER.DEFAULT;
		String adType = options.optString("adType");
        // adType must be spelled "intersitial" to reach the interstitial path; an adType that
        // matches none of the three does nothing.
        if (adType.equals("intersitial")) {
    		if (MobileCore.isReady(AD_UNITS.INTERSTITIAL, trigger)) {
                //show interstitial
        		MobileCore.showInterstitial(getActivity(), trigger,
                    null);
        	}
        	else {
        		// A unit that is not ready is reported as a failure and nothing is shown; a
        		// successful show is reported later by the listener's SHOW event.
        		callbackFailure(INTERSTITIAL_NOT_READY, "intersitial");
        	} 
            		
        } else if(adType.equals("stickeez")) {
            if (MobileCore.isReady(AD_UNITS.STICKEEZ, trigger)) {
                MobileCore.showStickee(getActivity(), trigger);
            }
        	else {
        		callbackFailure(STICKEEZ_NOT_READY, "stickeez");
        	} 
            
        } else if (adType.equals("directToMarket")) {
    		if (MobileCore.isReady(AD_UNITS.DIRECT_TO_MARKET,
                    trigger)) {
                MobileCore.directToMarket(getActivity(),
                        trigger);
            }
        	else {
        		callbackFailure(DIRECT_TO_MARKET_NOT_READY, "directToMarket");
        	} 
        }
	}

	@Override
	protected void __destroyAd(JSONObject options) {
		String adType = options.optString("adType");
		// Only stickeez can be removed, and only while one is showing; other types are ignored.
		if (adType.equals("stickeez")) {
			if (MobileCore.isStickeeShowing()) {
				MobileCore.hideStickee();
			}
		}
	}

	/**
	 * The lifecycle overrides only delegate to the base class.
	 */
	@Override
	public void onPause(boolean multitasking) {
		super.onPause(multitasking);
	}

	@Override
	public void onResume(boolean multitasking) {
		super.onResume(multitasking);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
