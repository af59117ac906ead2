/*
 * Receives WeChat SDK callbacks. onCreate passes the launching intent to the app's shared API with
 * this activity as the handler. A successful response broadcasts a web-view refresh, and every
 * response closes the activity.
 */
package com.draratia.android.roommate.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.draratia.android.roommate.RoomMate;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		RoomMate.getWXAPI().handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 means the request succeeded; ask the web view to refresh
		if (0 == resp.errCode) {
			// Receivers must register this exact action string to get the refresh.
			Intent intent = new Intent("com.draratia.android.roommate.freshwebview");
			intent.putExtra("data", true);
			sendBroadcast(intent);
		}
		finish();
	}

}
