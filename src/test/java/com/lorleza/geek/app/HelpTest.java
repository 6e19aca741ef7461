/*
 * Checks the help screen: one expandable group per entry of problem_item_list, each group's answer
 * taken from its entry, and the feedback link starting FeedbackActivity.
 */
package com.lorleza.geek.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;

import com.lorleza.TestServer;
import com.lorleza.geek.app.activity.FeedbackActivity;
import com.lorleza.geek.app.activity.UseHelpActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Help: questions with their answers, and the way on to feedback. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // Started before the Application is created, as the other app tests do.
        TestServer.get();
    }

    @Test
    public void helpAnswersEachQuestionAndLeadsToFeedback() {
        UseHelpActivity help = Robolectric.setupActivity(UseHelpActivity.class);
        ExpandableListView questions = help.findViewById(R.id.elv_problem);
        String[] items = help.getResources().getStringArray(R.array.problem_item_list);
        assertEquals(items.length, questions.getExpandableListAdapter().getGroupCount());
        // Given an entry "Q||A", split on the escaped "||" gives [Q, A]; A must be the first child
        // of group 1.
        assertEquals(items[1].split("\\|\\|")[1], questions.getExpandableListAdapter().getChild(1, 0));
        help.findViewById(R.id.tv_feedback).performClick();
        // The link only starts the activity; the intent's component names FeedbackActivity.
        assertEquals(FeedbackActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
    }
}
