/*
 * Builds a help screen: question and answer pairs from a string array fill an expandable list, and
 * a feedback line opens FeedbackActivity. The last four characters of that line are styled yellow.
 */
package com.lorleza.geek.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.adapter.ProblemReplyAdapter;
import com.lorleza.geek.app.core.AppContext;

import java.util.ArrayList;
import java.util.List;

public class UseHelpActivity extends BaseNewActivity {

	// 问题列表
	private ExpandableListView problemList;

	// 反馈
	private TextView feedbackText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		titleText.setText(getString(R.string.fragment_setting_use_help));
		titleText.setTextColor(getResources().getColor(R.color.white));
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		titleText.setCompoundDrawables(null, null, null, null);

		// Hides the inherited search area and shows the back button, whose clicks go through
		// onClick.
		inputLayout.setVisibility(View.INVISIBLE);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		// 问题列表
		problemList = (ExpandableListView) findViewById(R.id.elv_problem);

		// 问题反馈
		feedbackText = (TextView) findViewById(R.id.tv_feedback);

		// 隐藏groupindicator
		problemList.setGroupIndicator(null);

		feedbackText.setOnClickListener(this);

		// 问题列表
		List<String> problems = new ArrayList<String>();
		List<String> replies = new ArrayList<String>();

		String[] problemReplies = getResources().getStringArray(
				R.array.problem_item_list);
		if (problemReplies != null) {
			for (String pr : problemReplies) {
				// Each entry is split on a literal "||". Only entries with exactly two parts are
				// kept, so problems and replies stay index-aligned. Example: "Q||A" gives ["Q",
				// "A"], while "Q||A||B" gives three parts and is skipped.
				String[] parts = pr.split("\\|\\|");
				if (parts != null) {
					if (parts.length == 2) {
						problems.add(parts[0]);
						replies.add(parts[1]);
					}
				}
			}
		}

		ProblemReplyAdapter prAdapter = new ProblemReplyAdapter(
				this.getApplicationContext(), problems, replies);

		problemList.setAdapter(prAdapter);

		// 问题反馈文字的最后四个字符使用黄色样式
		String text = getString(R.string.activity_feedback_problem_feedback);
		int textLen = text.length();

		SpannableString ss = new SpannableString(text);
		// Styles the last four characters, so the string must have at least four characters for
		// the span range to be valid.
		ss.setSpan(new TextAppearanceSpan(getApplicationContext(),
				R.style.YellowFontStyle), textLen - 4, textLen,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		feedbackText.setText(ss);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.activity_use_help;
	}

	@Override
	public final String getTitleText() {
		return getString(R.string.fragment_setting_problem_feedback);
	}

	@Override
	public void onClick(View v) {

		super.onClick(v);

		switch (v.getId()) {
		// Opens the feedback screen using the application context held by AppContext.
		case R.id.tv_feedback:
			// 用户反馈
			Intent intent = new Intent(AppContext.getInstance().context,
					FeedbackActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
