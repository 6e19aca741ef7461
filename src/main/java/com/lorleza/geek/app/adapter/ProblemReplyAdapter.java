/*
 * Backs an ExpandableListView of question-and-answer pairs held in two parallel lists: group i
 * shows problems[i] and its single child shows replies[i]. The group row swaps its expand icon
 * according to isExpanded. Both row kinds cache their child views in a tagged holder that is
 * reused when the view is recycled.
 */
package com.lorleza.geek.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorleza.geek.app.R;

import java.util.List;

/**
 * 解决方案列表项Adapter
 *
 */
public final class ProblemReplyAdapter extends BaseExpandableListAdapter {
    private List<String> problems;
    private List<String> replies;
    private Context context;

    /**
     * The two lists are matched by index, so replies needs at least as many entries as problems
     * for every group to expand.
     */
    public ProblemReplyAdapter(Context context,List<String> problems, List<String> replies) {
        this.context  = context;
        this.replies  = replies;
        this.problems = problems;
    }

    public final int getGroupCount() {
       return problems == null ? 0 : problems.size();
    }

    public final int getChildrenCount(int groupPosition) {
        // Each problem has exactly one child, the reply at the same index, so childPosition is
        // only ever 0.
        return 1;
    }

    public final Object getGroup(int groupPosition) {
        return problems == null ? null : problems.get(groupPosition);
    }

    public final Object getChild(int groupPosition, int childPosition) {
        // The lookup uses groupPosition rather than childPosition, because the single child of
        // group i is replies[i].
        return replies == null ? null : replies.get(groupPosition);
    }

    public final long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group IDs are group positions and child IDs are child positions, so each group's one child
     * has ID 0.
     */
    public final long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public final boolean hasStableIds() {
        return true;
    }

    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ProblemHolder problemHolder = null;
        if (convertView == null) {
            problemHolder = new ProblemHolder();
            convertView   = View.inflate(context, R.layout.expandable_listview_item_problem_group, null);

            problemHolder.replyIcon  = (ImageView) convertView.findViewById(R.id.iv_reply);
            problemHolder.problem    = (TextView)  convertView.findViewById(R.id.tv_problem);
            problemHolder.expandIcon = (ImageView) convertView.findViewById(R.id.iv_expand);

            convertView.setTag(problemHolder);
        } else {
            problemHolder = (ProblemHolder) convertView.getTag();
        }

        String problem = problems.get(groupPosition);
        problemHolder.problem.setText(problem);
        // This runs on every bind, so a recycled row takes the icon for this group's current
        // expanded state.
        if(isExpanded) {
            problemHolder.expandIcon.setImageResource(R.drawable.icon_retract);
        } else {
            problemHolder.expandIcon.setImageResource(R.drawable.icon_sread);
        }

        return convertView;
    }

    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ReplyHolder replyHolder = null;
        if(convertView == null) {
            replyHolder = new ReplyHolder();
            convertView = View.inflate(context, R.layout.expandable_listview_item_reply_child, null);
            replyHolder.reply = (TextView) convertView.findViewById(R.id.tv_reply);

            convertView.setTag(replyHolder);
        } else {
            replyHolder = (ReplyHolder) convertView.getTag();
        }

        String reply = replies.get(groupPosition);
        replyHolder.reply.setText(reply);
        return convertView;
    }

    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the reply row receive clicks.
        return true;
    }

    final class ReplyHolder {
        TextView reply;
    }

    final class ProblemHolder {
        ImageView replyIcon;
        TextView problem;
        ImageView expandIcon;
    }

}
