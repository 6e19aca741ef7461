/*
 * Robolectric test of the about screen: each city's number text and its phone icon must both start
 * a dial intent for the number shown, and the back icon must finish the activity.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.lorleza.geek.app.activity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    @Test
    public void eachPhoneNumberAndIconDialsItsNumber() {
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        int[][] pairs = {{R.id.tv_contact_info_guangzhou, R.id.iv_phone_guangzhou},
                {R.id.tv_contact_info_beijing, R.id.iv_phone_beijing}};
        for (int[] pair : pairs) {
            String number = ((TextView) activity.findViewById(pair[0])).getText().toString();
            // Both the text and the icon of a pair are clicked, and each is checked against the
            // same number read from the text.
            for (int id : pair) {
                activity.findViewById(id).performClick();
                // getNextStartedActivity consumes the intent, so each click is matched to its own
                // dial; a click that starts nothing leaves dial null and fails the test.
                Intent dial = shadowOf(activity).getNextStartedActivity();
                assertEquals(Intent.ACTION_DIAL, dial.getAction());
                assertEquals("tel:" + number, dial.getDataString());
            }
        }
        activity.findViewById(R.id.iv_back).performClick();
        assertEquals(true, activity.isFinishing());
    }
}
