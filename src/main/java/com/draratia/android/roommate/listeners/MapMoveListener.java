/*
 * Callbacks for map movement, zoom changes and hiding a popup.
 */
package com.draratia.android.roommate.listeners;

public interface MapMoveListener {
	void mapMoved();
	void hidePopup();
	void onZoomChanged();
}
