package com.prividor.cordova.ad;

import android.app.Activity;
import android.util.Log;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the ad plugins. It hands the ad actions to the ad network's own members and sends their
 * events to the latest call's callback, which is kept, since the SDK's events keep arriving after
 * the call has returned.
 */
public abstract class GenericAdPlugin extends CordovaPlugin {

	protected boolean interstitialReady;
	protected CallbackContext currentCallbackContext;

	protected abstract String __getProductShortName();

	protected abstract void __isAdReady(JSONObject adOptions);

	protected abstract void __loadAd(JSONObject options);

	protected abstract void __showAd(JSONObject options);

	protected abstract void __destroyAd(JSONObject options);

	public boolean setOptions(JSONObject options) throws JSONException {
		return true;
	}

	/**
	 * Each action takes the first argument object. Another action returns false, so Cordova
	 * answers INVALID_ACTION.
	 */
	@Override
	public boolean execute(String action, JSONArray inputs,
			CallbackContext callbackContext) throws JSONException {
		Log.d(__getProductShortName(), "execute: " + action + ", inputs:" + inputs);

		currentCallbackContext = callbackContext;
		switch (action) {
		case "setOptions":
			setOptions(inputs.getJSONObject(0));
			break;
		case "loadAd":
			__loadAd(inputs.getJSONObject(0));
			break;
		case "showAd":
			__showAd(inputs.getJSONObject(0));
			break;
		case "destroyAd":
			__destroyAd(inputs.getJSONObject(0));
			break;
		case "isAdReady":
			__isAdReady(inputs.getJSONObject(0));
			break;
		default:
			return false;
		}
		return true;
	}

	protected Activity getActivity() {
		return cordova.getActivity();
	}

	public void callbackSuccess(String event, String type) {
		sendEvent(PluginResult.Status.OK, event, type);
	}

	public void callbackFailure(String event, String type) {
		sendEvent(PluginResult.Status.ERROR, event, type);
	}

	private void sendEvent(PluginResult.Status status, String event, String type) {
		try {
			PluginResult result = new PluginResult(status,
					new JSONObject().put("event", event).put("type", type));
			result.setKeepCallback(true);
			currentCallbackContext.sendPluginResult(result);
		} catch (JSONException e) {
			Log.d(__getProductShortName(), "event: " + e);
		}
	}
}
