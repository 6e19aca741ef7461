/*
 * Wraps another expandable-list adapter, forwards every call to it, and records per group position
 * whether that group is expanded. The record is updated in three places: the isExpanded flag each
 * time a group view is built, and the expand and collapse callbacks. With a null delegate, every
 * method returns an empty-list default, so the wrapper can sit in a list before real data exists.
 * Observers are registered on the delegate itself, so the delegate's own change notifications
 * reach the list.
 */
package com.lorleza.wifi.sdk.adapter;

import android.database.DataSetObserver;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;

import com.lorleza.wifi.sdk.ResourceIds;

public final class ExpandTrackingAdapter extends BaseExpandableListAdapter {

    /**
     * Maps group position to expanded state; a position that was never shown or toggled is absent
     * and reads back as false from SparseBooleanArray.get.
     */
    public final SparseBooleanArray expandedGroups = new SparseBooleanArray();
    private final ExpandableListAdapter delegate;

    public ExpandTrackingAdapter(ExpandableListAdapter adapter) {
        delegate = adapter;
    }

    /**
     * Observers go to the delegate instead of this adapter's own observer list, so
     * notifyDataSetChanged must be called on the delegate to refresh the list; with no delegate
     * the observer is dropped.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (delegate != null) {
            delegate.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (delegate != null) {
            delegate.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public int getGroupCount() {
        return delegate == null ? 0 : delegate.getGroupCount();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return delegate == null ? 0 : delegate.getChildrenCount(groupPosition);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return delegate == null ? null : delegate.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return delegate == null ? null : delegate.getChild(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Without a delegate, ids fall back to the position, and the combined-id methods below
        // return the given id unchanged.
        return delegate == null ? groupPosition : delegate.getGroupId(groupPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return delegate == null ? childPosition : delegate.getChildId(groupPosition, childPosition);
    }

    @Override
    public boolean hasStableIds() {
        return delegate != null && delegate.hasStableIds();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled group view tagged Boolean true under this resource key is made visible again,
        // and the tag is cleared in every case, so the flag affects only one rebind.
        if (convertView != null) {
            Object tag = convertView.getTag(ResourceIds.Strings.lorleza_sdk_name);
            if (tag != null && tag instanceof Boolean && (Boolean) tag) {
                convertView.setVisibility(View.VISIBLE);
            }
            convertView.setTag(ResourceIds.Strings.lorleza_sdk_name, null);
        }
        expandedGroups.put(groupPosition, isExpanded);
        return delegate == null ? null : delegate.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return delegate == null ? null : delegate.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return delegate != null && delegate.isChildSelectable(groupPosition, childPosition);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return delegate != null && delegate.areAllItemsEnabled();
    }

    @Override
    public boolean isEmpty() {
        return delegate == null || delegate.isEmpty();
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        expandedGroups.put(groupPosition, true);
        if (delegate != null) {
            delegate.onGroupExpanded(groupPosition);
        }
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        expandedGroups.put(groupPosition, false);
        if (delegate != null) {
            delegate.onGroupCollapsed(groupPosition);
        }
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return delegate != null ? delegate.getCombinedGroupId(groupId) : groupId;
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return delegate != null ? delegate.getCombinedChildId(groupId, childId) : childId;
    }

}
