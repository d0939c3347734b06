package com.prividor.cordova;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the calls in the file named by -Dcalls, one a line as
 * "service action [JSON array of arguments]", through the Cordova host, and prints every result.
 * Kept out of the default test run: see README.md.
 */
@RunWith(RobolectricTestRunner.class)
public class CallsExample {

	@Test
	public void run() throws Exception {
		CordovaHost host = new CordovaHost();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] call = line.trim().split("\\s+", 3);
			if (call.length == 3) {
				System.out.println("> " + line.trim());
				for (CordovaHost.Result result : host.call(call[0], call[1], call[2])) {
					System.out.println(result);
				}
			}
		}
	}
}
