/*
 * Fetches a URL named by the script side and returns the body parsed as a JSON object. execute
 * reads the "url" from the first input, stores the call's context and sends "load" to load. load
 * posts to the UI thread, which starts a worker thread that calls getJSON and answers through the
 * context it captured. getJSON does a blocking GET and returns the body only for status 200 or
 * 201, and null otherwise.
 */
package com.prividor.cordova.json;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova plugin with one action, "load", which fetches a URL in the background and returns the
 * body as a JSON object. Every result goes to the context of the call that asked for it.
 */
public class JSONPlugin extends CordovaPlugin  {

	private static final String LOG_TAG = "JSONPlugin";
	/**
	 * Set by every execute call and read by sendPluginResult, so callbackSuccess and
	 * callbackFailure answer whichever call came last.
	 */
	protected CallbackContext currentCallbackContext;

	//-------------------------------------------------------------------------------
	// Plugin cycles
	//-------------------------------------------------------------------------------
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);

		Log.d(LOG_TAG, "initialize");
	}

	public void callbackSuccess(JSONObject args) {
		PluginResult result =  new PluginResult(PluginResult.Status.OK, args);
		sendPluginResult(result);
	}

	public void callbackFailure(Object arg) {
		PluginResult result = new PluginResult(PluginResult.Status.ERROR, arg.toString());
		sendPluginResult(result);
	}

	public void sendPluginResult(PluginResult result) {
		currentCallbackContext.sendPluginResult(result);
		
	}

	@Override
	public boolean execute(String action, JSONArray inputs,
			CallbackContext callbackContext) throws JSONException {
		Log.d(LOG_TAG, "execute: " + action + ", inputs:" + inputs);

		// The first input must be an object holding a "url" string; both reads come before the
		// try, so a missing "url" makes getString throw JSONException out of execute instead of
		// sending an ERROR result.
		JSONObject jsonObj = inputs.optJSONObject(0);
		String url = jsonObj.getString("url");

		boolean ret = true;

		// load keeps the context stored here for its own results, as a later execute call
		// replaces it before an earlier load finishes.
		currentCallbackContext = callbackContext;

		// This catch only sees failures raised while scheduling the fetch; errors during the fetch
		// happen on the worker thread and are sent from load's own catch.
		try {
			if (action.equals("load")) {
				ret = load(url);
			} else {
				PluginResult pluginResult = new PluginResult(PluginResult.Status.INVALID_ACTION);
				sendPluginResult(pluginResult);
				ret = true;
			}
		} catch (Exception e) {
			PluginResult pluginResult = new PluginResult(PluginResult.Status.ERROR);
			sendPluginResult(pluginResult);
			ret = true;
		}

		return ret;
	}

	//--------------------------------------------------------------------------
	// LOCAL METHODS
	//--------------------------------------------------------------------------

	public boolean load(final String url) {

		Log.d(LOG_TAG, "load: " + url);
		final CallbackContext callbackContext = currentCallbackContext;
		
		// The Runnable posted to the UI thread only starts a new thread, so the blocking network
		// call in getJSON never runs on the UI thread.
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						try {
							String s = getJSON(url);
							if (s != null) {
								callbackContext.success(new JSONObject(s));
							}
							else {
								// A bad URL, an I/O failure and any status other than 200 or 201
								// all reach the caller as the same "false" error.
								callbackContext.error("false");
							}
						}
						catch(Exception ex) {
							ex.printStackTrace();
							// A body that is not a JSON object ends here.
							callbackContext.error("false");
						}
					}

				});
				thread.start();
			}
		});
		
		// Returning true only accepts the action; the real answer comes later from the worker
		// thread.
		return true;
	}
	
	public String getJSON(String addr){
		String result = null;
		
		URL url = null;
		HttpURLConnection connection = null;
		final int TIMEOUT=5000;

		try {
			url = new URL(addr);
			connection = (HttpURLConnection)url.openConnection();

			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-length", "0");
			connection.setUseCaches(false);
			connection.setAllowUserInteraction(false);
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);

			connection.connect();

			int status = connection.getResponseCode();

			// Every other status, including other 2xx codes, yields null.
			switch (status) {
			case 200:
			case 201:
				BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					// Each line gets a newline back, so the text ends with an extra trailing
					// newline, which the JSON parser skips as whitespace.
					sb.append(line + "\n");
				}
				br.close();
				result = sb.toString();
				break;
			default:
				result = null;
			}
		} catch (MalformedURLException ex) {
			Log.d(LOG_TAG, "ex1: " + ex);
			result = null;
		} catch (IOException ex) {
			Log.d(LOG_TAG, "ex2: " + ex);
			result = null;
		} finally {
			// Disconnect errors are only logged, so they cannot replace the result.
			if (connection != null) {
				try {
					connection.disconnect();
				} catch (Exception ex) {
					Log.d(LOG_TAG, "ex3: " + ex);
				}
			}
		}

		return result;
	}	
	
}
