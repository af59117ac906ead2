/*
 * Stand-in for the WeChat SDK's factory (the SDK can't be had here). The API it makes records every
 * request in `sent` instead of handing it to WeChat, then answers as WeChat does: it starts the
 * app's <package>.wxapi.WXEntryActivity, whose handleIntent() call gets a BaseResp with errCode 0.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    /** every request sent, oldest first */
    public static final List<BaseReq> sent = Collections.synchronizedList(new ArrayList<BaseReq>());

    private static final String EXTRA_ERR_CODE = "wxapi_resp_errcode";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";

    /**
     * appId is never used here, though the SDK binds its API to it.
     */
    public static IWXAPI createWXAPI(final Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                // Always true and the id is ignored; the SDK's registerApp answers false when
                // WeChat is not installed.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                sent.add(req);
                Intent answer = new Intent();
                answer.setClassName(context.getPackageName(),
                        context.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_ERR_CODE, 0);
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
