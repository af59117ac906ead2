/*
 * Base class for map screens. initMapActivity starts the given engine and returns its result, and
 * onDestroy stops the app-wide engine kept by RoomMate.
 */
package com.draratia.android.roommate.activity;

import android.app.Activity;

import com.baidu.mapapi.BMapManager;
import com.draratia.android.roommate.RoomMate;

/**
 * Base of the map screens. A subclass hands the map engine over in onCreate through
 * initMapActivity, after setContentView; the engine is stopped when the screen is destroyed.
 */
public abstract class AbsMapActivity extends Activity {

	protected boolean initMapActivity(BMapManager manager) {
		return manager.start();
	}

	@Override
	protected void onDestroy() {
		// The engine is stopped before super.onDestroy. Because RoomMate holds one shared engine,
		// this stops it for any other map screen as well.
		RoomMate.stopMapEngine();
		super.onDestroy();
	}
}
