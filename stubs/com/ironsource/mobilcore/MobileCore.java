/*
 * Stand-in for the MobileCore ad SDK, which no registry serves. It shows no ads and uses no
 * network: it only keeps which ad units are loaded and reports each step to the listener.
 */
package com.ironsource.mobilcore;

import android.app.Activity;

import com.ironsource.mobilcore.AdUnitEventListener.EVENT_TYPE;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

public class MobileCore {

	public enum AD_UNITS { INTERSTITIAL, STICKEEZ, DIRECT_TO_MARKET }

	public enum AD_UNIT_TRIGGER { DEFAULT }

	public enum LOG_TYPE { PRODUCTION }

	private static AdUnitEventListener listener;
	private static final Set<AD_UNITS> loaded = EnumSet.noneOf(AD_UNITS.class);
	private static boolean stickeeShowing;

	public static void setAdUnitEventListener(AdUnitEventListener adUnitEventListener) {
		listener = adUnitEventListener;
	}

	/** Inits each unit it is given, then loads the interstitial, as the SDK does by itself. */
	public static void init(Activity activity, String devHash, LOG_TYPE logType,
			UserProperties userProperties, AD_UNITS... adUnits) {
		for (AD_UNITS adUnit : adUnits) {
			loaded.remove(adUnit);
			report(adUnit, EVENT_TYPE.AD_UNIT_INIT_SUCCEEDED);
		}
		if (Arrays.asList(adUnits).contains(AD_UNITS.INTERSTITIAL)) {
			loadAdUnit(AD_UNITS.INTERSTITIAL, AD_UNIT_TRIGGER.DEFAULT);
		}
	}

	public static void loadAdUnit(AD_UNITS adUnit, AD_UNIT_TRIGGER trigger) {
		loaded.add(adUnit);
		report(adUnit, EVENT_TYPE.AD_UNIT_READY);
	}

	public static boolean isReady(AD_UNITS adUnit, AD_UNIT_TRIGGER trigger) {
		return loaded.contains(adUnit);
	}

	/** The callback is the SDK's answer to a closed interstitial; the plug-in passes none. */
	public static void showInterstitial(Activity activity, AD_UNIT_TRIGGER trigger, Object callback) {
		show(AD_UNITS.INTERSTITIAL);
	}

	public static void showStickee(Activity activity, AD_UNIT_TRIGGER trigger) {
		stickeeShowing = true;
		show(AD_UNITS.STICKEEZ);
	}

	public static void directToMarket(Activity activity, AD_UNIT_TRIGGER trigger) {
		show(AD_UNITS.DIRECT_TO_MARKET);
	}

	public static boolean isStickeeShowing() {
		return stickeeShowing;
	}

	public static void hideStickee() {
		stickeeShowing = false;
	}

	private static void show(AD_UNITS adUnit) {
		loaded.remove(adUnit);
		report(adUnit, EVENT_TYPE.AD_UNIT_SHOW);
	}

	private static void report(AD_UNITS adUnit, EVENT_TYPE eventType) {
		if (listener != null) {
			listener.onAdUnitEvent(adUnit, eventType);
		}
	}
}
