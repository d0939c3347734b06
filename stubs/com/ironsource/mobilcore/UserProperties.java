/*
 * Stand-in for the MobileCore ad SDK's user properties (see MobileCore.java): what the app tells
 * the SDK about its user. The stand-in shows no ads, so it has no use for them.
 */
package com.ironsource.mobilcore;

public class UserProperties {

	public enum AgeRange { _O_13 }

	public UserProperties setAgeRange(AgeRange ageRange) {
		return this;
	}
}
