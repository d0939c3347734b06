/*
 * Stand-in for the MobileCore ad SDK's event listener (see MobileCore.java): the SDK reports
 * each ad unit's init, load and show through it.
 */
package com.ironsource.mobilcore;

import com.ironsource.mobilcore.MobileCore.AD_UNITS;
import com.ironsource.mobilcore.MobileCore.AD_UNIT_TRIGGER;

public interface AdUnitEventListener {

	enum EVENT_TYPE {
		AD_UNIT_INIT_SUCCEEDED, AD_UNIT_INIT_FAILED, AD_UNIT_READY, AD_UNIT_LOAD_ERROR,
		AD_UNIT_SHOW_ERROR, AD_UNIT_NOT_READY, AD_UNIT_SHOW
	}

	void onAdUnitEvent(AD_UNITS adUnits, EVENT_TYPE adEventType, AD_UNIT_TRIGGER... triggerIdentifiers);
}
