/*
 * Shows each search-history string as a single text row, inflating the row layout once and reusing
 * it through a tagged holder when the view is recycled.
 */
package com.lorleza.geek.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleza.geek.app.R;
import com.lorleza.geek.app.core.AppContext;

import java.util.List;

/**
 * 用来展示搜索历史列表的Adapter
 *
 */
public final class SearchHistoryAdapter extends BaseAdapter {
    /**
     * Public so callers can replace or edit the list. getCount and getItem treat null as empty,
     * and the list shows changes after notifyDataSetChanged.
     */
    public List<String> history;
    public SearchHistoryAdapter(List<String> history) {
        this.history = history;
    }

    @Override
    public final int getCount() {
        return history == null ? 0 : history.size() ;
    }

    @Override
    public final Object getItem(int position) {
        return history == null ? null : history.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        HistoryHolder holder = null;
        if(convertView == null) {
            holder = new HistoryHolder();
            convertView = View.inflate(AppContext.getInstance().context, R.layout.item_pw_search_history, null);
            holder.text = (TextView) convertView.findViewById(R.id.tv_search_history);
            convertView.setTag(holder);
        } else {
            holder = (HistoryHolder) convertView.getTag();
        }
        String text = history.get(position);
        holder.text.setText(text);
        return convertView;
    }

    /**
     * Caches the row's TextView, so each bind only has to set the text.
     */
    final class HistoryHolder {
        TextView text;
    }

}
