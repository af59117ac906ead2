/*
 * Tests how HttpHandler turns a response body, or a failure, into one message for a target
 * Handler. The constructor takes the target, the success and failure what codes, and a type that
 * picks the rule for judging success. A capturing Handler records messages synchronously, so each
 * call can be checked at once without running the looper.
 */
package com.draratia.android.roommate.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.robolectric.RuntimeEnvironment;

import com.draratia.android.roommate.Data;
import com.draratia.android.roommate.data.UserBasicInfo;
import com.draratia.android.roommate.sns.AccessTokenKeeper;
import com.draratia.android.roommate.sns.LoginBase;
import com.draratia.android.roommate.utils.UserDataKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpHandlerTest {

    private final List<Message> received = new ArrayList<Message>();
    /**
     * Every sendMessage and sendToTarget path ends in sendMessageAtTime. Returning true here
     * without queuing records the message on the caller's thread. A copy is kept so that later
     * changes to the sent Message cannot alter what is asserted.
     */
    private final Handler ui = new Handler(Looper.getMainLooper()) {
        @Override
        public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
            received.add(Message.obtain(msg));
            return true;
        }
    };

    /**
     * Feeds one body through onSuccess with status 200 and requires exactly one message, with what
     * 10 for success and 11 for failure.
     */
    private Message reply(int type, String content) {
        received.clear();
        new HttpHandler(ui, 10, 11, type).onSuccess(200, content);
        assertEquals(1, received.size());
        return received.get(0);
    }

    @Test
    public void retZeroIsSuccessAnyOtherRetIsFailure() {
        Message ok = reply(HttpHandler.TYPE_GET, "{\"ret\":0,\"data\":1}");
        assertEquals(10, ok.what);
        // The raw body is passed on unchanged under the data key.
        assertEquals("{\"ret\":0,\"data\":1}", ok.getData().getString("data"));
        assertEquals(11, reply(HttpHandler.TYPE_POST, "{\"ret\":3}").what);
        // a body that is not JSON fails
        assertEquals(11, reply(HttpHandler.TYPE_GET, "<html>").what);
        // out-flag replies are passed on as success whatever they hold
        assertEquals(10, reply(HttpHandler.TYPE_POST_OUT_FLAG, "{\"ret\":3}").what);
    }

    @Test
    public void counterTypeCarriesTheFlagInArg1() {
        Message ok = reply(HttpHandler.TYPE_WITH_COUNTER, "{\"ret\":0}");
        assertEquals(10, ok.what);
        assertEquals(HttpHandler.SUCCESS_FLAG, ok.arg1);
        Message failed = reply(HttpHandler.TYPE_WITH_COUNTER, "{\"ret\":2}");
        assertEquals(11, failed.what);
        assertEquals(HttpHandler.FAILED_FLAG, failed.arg1);

        received.clear();
        new HttpHandler(ui, 10, 11, HttpHandler.TYPE_WITH_COUNTER)
                .onFailure(new RuntimeException("down"), null);
        assertEquals(11, received.get(0).what);
        assertEquals(HttpHandler.FAILED_FLAG, received.get(0).arg1);
    }

    @Test
    public void recommendTypeReadsTheMessageField() {
        assertEquals(10, reply(HttpHandler.TYPE_RECOMMEND_GET, "{\"message\":\"success\"}").what);
        assertEquals(11, reply(HttpHandler.TYPE_RECOMMEND_GET, "{\"message\":\"no\"}").what);
        assertEquals(11, reply(HttpHandler.TYPE_RECOMMEND_GET, "{\"ret\":0}").what);
    }

    @Test
    public void ret1004SignsTheUserOut() {
        Context context = RuntimeEnvironment.getApplication();
        UserBasicInfo info = new UserBasicInfo();
        info.setAccount("acc");
        info.setToken("token");
        info.setLogType(1);
        info.setMemberId("7");
        AccessTokenKeeper.keepAccessToken(context, info);
        UserDataKeeper.setSharedPre(context, "memberid", "7");
        Data.setUserData(info);
        assertTrue(LoginBase.isLogin());

        assertEquals(11, reply(HttpHandler.TYPE_GET, "{\"ret\":1004}").what);
        assertFalse(LoginBase.isLogin());
    }
}
