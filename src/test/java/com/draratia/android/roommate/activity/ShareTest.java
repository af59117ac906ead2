/*
 * Checks sharing a listing and inviting friends through the WeChat and Sina Weibo SDK classes,
 * whose sent messages are collected in the static lists WXAPIFactory.sent and StatusesAPI.sent
 * that the tests read. openShareMenu runs before every test: it signs in, makes a listing on the
 * server, reads the share URL from the server's JSON for that listing, opens the listing's detail
 * page and its share popup, and keeps the popup's content. The listing tests tap rows of that menu
 * by position, child 0 for WeChat and child 1 for Sina Weibo. The invite test starts from
 * InviteActivity instead and ends by signing out to see the platform rows hidden.
 */
package com.draratia.android.roommate.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draratia.android.roommate.AppTestBase;
import com.draratia.android.roommate.R;
import com.draratia.android.roommate.activity.detail.RentDetailActivity;
import com.draratia.android.roommate.activity.menu.InviteActivity;
import com.draratia.android.roommate.sns.AccessTokenKeeper;
import com.draratia.android.roommate.utils.CommonUtil;
import com.draratia.android.roommate.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.RoommateServer;

/** Sharing a listing and inviting friends through WeChat and the platform one signed in with. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends AppTestBase {

    /**
     * The link expected at the end of shared texts, taken from the server's JSON rather than built
     * by the test.
     */
    private String listingUrl;
    /**
     * The share popup's content as the detail page opened it; child 0 is the WeChat row and child
     * 1 the Sina Weibo row.
     */
    private ViewGroup shareMenu;

    /** signed in with Sina Weibo, the share menu of a listing the server holds is open */
    @Before
    public void openShareMenu() throws Exception {
        String member = signIn("1873320001").getMemberId();
        // The member id that signIn gives back is the server's user id, parsed to a long so the
        // listing belongs to the signed-in user.
        RoommateServer.Listing listing = server.newListing(RoommateServer.CHUZU, Long.parseLong(member));
        listingUrl = (String) server.listingJson(listing).get("share_url");
        // the listing's detail, as the list opens it, shares from its title bar
        Intent detail = new Intent(app, RentDetailActivity.class).putExtra("data", String.valueOf(listing.id))
                .putExtra("message", listing.type).putExtra("user_id", listing.userId);
        RentDetailActivity page = Robolectric.buildActivity(RentDetailActivity.class, detail).setup().get();
        // Share is tapped only after the progress view is gone, that is, once the detail page has
        // loaded the listing.
        waitFor(() -> page.findViewById(R.id.progress).getVisibility() == View.GONE, 10000);
        page.findViewById(R.id.right_view).performClick();
        // The most recent popup of the application is the share menu that right_view opened.
        shareMenu = (ViewGroup) shadowOf((Application) app).getLatestPopupWindow().getContentView();
    }

    /** taps the share menu's Sina Weibo row and opens the ShareActivity it starts */
    private ShareActivity openSinaShare() {
        View sina = shareMenu.getChildAt(1);
        assertEquals("新浪微博", ((TextView) sina.findViewById(R.id.item_text)).getText().toString());
        sina.performClick();
        // The ShareActivity start is recorded on the application, so it is taken from there rather
        // than from the detail page.
        Intent started = shadowOf((Application) app).getNextStartedActivity();
        return Robolectric.buildActivity(ShareActivity.class, started).setup().get();
    }

    @Test
    public void listingSharedToWeiboWithTheEditedText() {
        ShareActivity share = openSinaShare();
        TextView message = share.findViewById(R.id.share_message);
        // The message field starts with detail_share_message and can be edited before sending.
        assertEquals(app.getString(R.string.detail_share_message), message.getText().toString());
        message.setText("这间房不错，");
        share.findViewById(R.id.share_send).performClick();

        assertEquals(1, StatusesAPI.sent.size());
        // Worked example: the status sent is the edited text with the listing's link appended,
        // "这间房不错，" + listingUrl.
        assertEquals("这间房不错，" + listingUrl, StatusesAPI.sent.get(0).getString("status"));
        // The token sent with the status is the one AccessTokenKeeper holds from the sign-in.
        assertEquals(AccessTokenKeeper.readAccessToken().getToken(), StatusesAPI.sent.get(0).getString("access_token"));
        assertEquals(app.getString(R.string.share_complete), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    @Test
    public void emptyTextSendsNothingAndStays() {
        ShareActivity share = openSinaShare();
        ((TextView) share.findViewById(R.id.share_message)).setText("");
        share.findViewById(R.id.share_send).performClick();

        // With an empty message, nothing is sent, no toast is shown and the activity stays open.
        assertTrue(StatusesAPI.sent.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(share.isFinishing());
    }

    @Test
    public void listingSharedToWeChatComesBackThroughWXEntry() {
        shareMenu.getChildAt(0).performClick();

        // The WeChat row sends at once without ShareActivity; the first recorded request carries
        // the link as a web page and the default message as its description.
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sent.get(0);
        assertEquals(listingUrl, req.message.mediaObject.webpageUrl);
        assertEquals(app.getString(R.string.detail_share_message), req.message.description);
        // WeChat answers through the app's WXEntryActivity, which asks the pages to refresh
        Intent answer = shadowOf((Application) app).getNextStartedActivity();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        // WXEntryActivity finishes at once, having sent the freshwebview broadcast for the open
        // pages to refresh.
        assertTrue(shadowOf((Application) app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.draratia.android.roommate.freshwebview".equals(i.getAction())));
    }

    @Test
    public void friendsInvitedThroughTheSignedInPlatform() {
        InviteActivity invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        TextView row = invite.findViewById(R.id.weibo);
        assertEquals(app.getString(R.string.invite_by_sina_weibo), row.getText().toString());
        row.performClick();

        Intent started = shadowOf(invite).getNextStartedActivity();
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, started).setup().get();
        share.findViewById(R.id.share_send).performClick();
        // The download address is the server's base followed by download/, and both invitations
        // carry it.
        String download = server.base() + "download/";
        // Worked example: the invite status is share_message followed directly by the download
        // address, sent without any edit.
        assertEquals(app.getString(R.string.share_message) + download,
                StatusesAPI.sent.get(0).getString("status"));

        // by text message, with the download address filled in
        invite.findViewById(R.id.contact).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        // The text-message invite is an ACTION_SENDTO intent whose sms_body ends with the download
        // address.
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertTrue(sms.getStringExtra("sms_body").endsWith(download));

        // signed out there is no platform to invite through
        CommonUtil.logout(app);
        // A fresh InviteActivity built after logout hides the whole social_layout.
        invite = Robolectric.buildActivity(InviteActivity.class).setup().get();
        assertEquals(View.GONE, invite.findViewById(R.id.social_layout).getVisibility());
    }
}
