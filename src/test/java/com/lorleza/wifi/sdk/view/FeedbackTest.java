/*
 * Walks from the Wi-Fi manager screen through More to the feedback screen. Each next activity is
 * built from the intent the previous one started for a result. It then uses the copy button and
 * the send form. A malformed email is refused with a toast, while a valid one posts account and
 * content to /user/feedback and the screen finishes with RESULT_OK.
 */
package com.lorleza.wifi.sdk.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.lorleza.TestServer;
import com.lorleza.wifi.sdk.ResourceIds;
import com.lorleza.wifi.sdk.WifiScreen;
import com.lorleza.wifi.sdk.activity.WifiManagerActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void server() throws Exception {
        TestServer.get();
    }

    /** More → Feedback: the account is checked, the feedback reaches the server, the QQ copies. */
    @Test
    public void feedbackIsSent() throws Exception {
        WifiManagerActivity manager = WifiScreen.open();
        manager.findViewById(ResourceIds.Id.iv_title_bar_more).performClick();
        // Robolectric does not launch started activities, so the intent is taken from the shadow
        // and MoreActivity is built from it here.
        Intent moreIntent = shadowOf(manager).getNextStartedActivityForResult().intent;
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, moreIntent).setup().get();
        more.findViewById(ResourceIds.Id.rl_idea_feedback).performClick();
        Intent feedbackIntent = shadowOf(more).getNextStartedActivityForResult().intent;
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, feedbackIntent).setup().get();

        // The copy button puts that string resource on the clipboard as the first item of the
        // primary clip.
        feedback.findViewById(ResourceIds.Id.tv_copy_qq).performClick();
        ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(feedback.getString(ResourceIds.Strings.lorleza_sdk_wifi_more_connection_qq),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Requests are counted before both send attempts. The later check that exactly one
        // feedback request arrived therefore also shows the refused attempt sent nothing.
        int since = WifiScreen.requestCount();
        ((EditText) feedback.findViewById(ResourceIds.Id.et_feekback_content)).setText("The list is great");
        ((EditText) feedback.findViewById(ResourceIds.Id.et_email)).setText("not an address");
        feedback.findViewById(ResourceIds.Id.tv_send).performClick();
        // The refused send only toasts a request for an email address; nothing is posted and the
        // screen stays open.
        assertEquals(feedback.getString(ResourceIds.Strings.lorleza_sdk_wifi_more_input_your_email), ShadowToast.getTextOfLatestToast());

        ((EditText) feedback.findViewById(ResourceIds.Id.et_email)).setText("user@example.com");
        feedback.findViewById(ResourceIds.Id.tv_send).performClick();
        // Sending is asynchronous; the 1.5 s settle gives the request time to reach the server and
        // the screen time to finish.
        TestServer.settle(1500);
        List<JSONObject> sent = WifiScreen.sent("/user/feedback", since);
        assertEquals(1, sent.size());
        assertEquals("user@example.com", sent.get(0).getString("account"));
        assertEquals("The list is great", sent.get(0).getString("content"));
        // The latest toast is the failure message, so a send that did not finish the screen
        // reports what it showed.
        assertTrue(ShadowToast.getTextOfLatestToast(), feedback.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
    }
}
