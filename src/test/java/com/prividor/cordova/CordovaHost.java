package com.prividor.cordova;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.prividor.cordova.json.JSONPlugin;
import com.prividor.cordova.mobilecore.MobilecorePlugin;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaPreferences;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;

/**
 * Does the Cordova host's part for the plugins and no more: a real PluginManager on a plain
 * activity, and a web view that only records the results it is sent. Runs inside Robolectric.
 */
public class CordovaHost {

	/** A result as the web view got it. */
	public static class Result {
		public final String callbackId;
		public final String status;
		public final String message;
		final boolean last;

		Result(String callbackId, PluginResult result) {
			this.callbackId = callbackId;
			this.status = PluginResult.Status.values()[result.getStatus()].name();
			this.message = result.getMessage();
			this.last = !result.getKeepCallback();
		}

		@Override
		public String toString() {
			return callbackId + " " + status + " " + message;
		}
	}

	private final List<Result> results = new CopyOnWriteArrayList<>();
	private final PluginManager pluginManager;
	private int calls;

	public CordovaHost() {
		CordovaPreferences preferences = new CordovaPreferences();
		CordovaWebView webView = (CordovaWebView) Proxy.newProxyInstance(
				CordovaWebView.class.getClassLoader(), new Class<?>[] { CordovaWebView.class },
				(proxy, method, args) -> {
					if (method.getName().equals("sendPluginResult")) {
						results.add(new Result((String) args[1], (PluginResult) args[0]));
					}
					return method.getName().equals("getPreferences") ? preferences : null;
				});
		pluginManager = new PluginManager(webView, new CordovaInterfaceImpl(new AppCompatActivity()),
				Arrays.asList(new PluginEntry("JSONPlugin", JSONPlugin.class.getName(), false),
						new PluginEntry("Mobilecore", MobilecorePlugin.class.getName(), false)));
	}

	/** Runs one call through PluginManager.exec and returns its results: see results. */
	public List<Result> call(String service, String action, String args) throws InterruptedException {
		return results(exec(service, action, args));
	}

	/** Hands one call to PluginManager.exec, as Cordova's JS bridge does, and returns its callback id. */
	public String exec(String service, String action, String args) {
		String callbackId = service + ++calls;
		pluginManager.exec(service, action, callbackId, args);
		return callbackId;
	}

	/**
	 * Returns the results of the call with this callback id. The main looper is idled until a
	 * result ends the call, or until none has come for a while: 300 ms after a kept result, 3 s
	 * when there is none yet.
	 */
	public List<Result> results(String callbackId) throws InterruptedException {
		List<Result> mine = new ArrayList<>();
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < (mine.isEmpty() ? 3000 : 300)) {
			shadowOf(Looper.getMainLooper()).idle();
			int before = mine.size();
			mine.clear();
			for (Result result : results) {
				if (result.callbackId.equals(callbackId)) {
					mine.add(result);
				}
			}
			if (!mine.isEmpty() && mine.get(mine.size() - 1).last) {
				break;
			}
			if (mine.size() != before) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(10);
		}
		return mine;
	}
}
