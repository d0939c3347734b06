/*
 * Tests the JSON plugin's load action through CordovaHost against a local HTTP server that is
 * started before each test and stopped after it. Each call's results are picked out by its
 * callback id. This lets the tests tell three outcomes apart: a parsed body answered as OK, a
 * failure answered as ERROR with the message "false", and calls that Cordova itself rejects.
 */
package com.prividor.cordova.json;

import static org.junit.Assert.assertEquals;

import com.prividor.cordova.CordovaHost;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONPluginTest {

	private HttpServer server;
	private String base;
	private final CordovaHost host = new CordovaHost();

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which the line that builds base reads back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// Only "/list.json" answers a JSON array; every other path answers the same object.
			byte[] body = (path.equals("/list.json") ? "[1, 2]" : "{\"name\": \"demo\", \"items\": [1, 2]}").getBytes("UTF-8");
			// "/missing.json" still sends a body, so only its 404 status marks it as failed.
			exchange.sendResponseHeaders(path.equals("/missing.json") ? 404 : 200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void loadAnswersTheBodyAsJSON() throws Exception {
		List<CordovaHost.Result> results = host.call("JSONPlugin", "load", "[{\"url\": \"" + base + "/data.json\"}]");

		assertEquals(1, results.size());
		assertEquals("OK", results.get(0).status);
		JSONObject body = new JSONObject(results.get(0).message);
		assertEquals("demo", body.getString("name"));
		assertEquals(2, body.getJSONArray("items").length());
	}

	@Test
	public void eachLoadIsAnsweredToItsOwnCaller() throws Exception {
		// exec does not wait, so this call's result stays in the host's list until results(first)
		// collects it. With a fresh host, the two ids are "JSONPlugin1" and "JSONPlugin2".
		String first = host.exec("JSONPlugin", "load", "[{\"url\": \"" + base + "/data.json\"}]");
		List<CordovaHost.Result> second = host.call("JSONPlugin", "load", "[{\"url\": \"" + base + "/missing.json\"}]");

		assertEquals("ERROR", second.get(0).status);
		assertEquals(1, second.size());
		assertEquals("OK", host.results(first).get(0).status);
	}

	@Test
	public void failuresAreAnsweredThroughTheCallback() throws Exception {
		// Another status, a body that is not a JSON object, a port nobody listens on, and a
		// malformed URL all answer "false".
		for (String url : new String[] { base + "/missing.json", base + "/list.json", "http://127.0.0.1:1/", "no url" }) {
			List<CordovaHost.Result> results = host.call("JSONPlugin", "load", "[{\"url\": \"" + url + "\"}]");
			assertEquals(url, 1, results.size());
			assertEquals(url, "ERROR", results.get(0).status);
			// The expected message is the JSON encoding of the string false.
			assertEquals(url, "\"false\"", results.get(0).message);
		}
		assertEquals("INVALID_ACTION", host.call("JSONPlugin", "save", "[{\"url\": \"" + base + "\"}]").get(0).status);
		// An argument object without "url" is expected to come back as JSON_EXCEPTION, the status
		// PluginManager sends when execute throws JSONException.
		assertEquals("JSON_EXCEPTION", host.call("JSONPlugin", "load", "[{}]").get(0).status);
	}
}
