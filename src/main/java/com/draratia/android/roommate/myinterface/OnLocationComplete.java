/*
 * Callbacks for a location lookup: completion, timeout, and coordinates obtained.
 */
package com.draratia.android.roommate.myinterface;

public interface OnLocationComplete {
	void onLocationComplete();
	void onLocateTimeout();
	void onLatLonGot();
}
