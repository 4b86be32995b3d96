/*
 * Feeds an ExpandableListView from an ordered header list and a map from header text to that
 * group's child strings. A group position indexes the headers, and the header text at that
 * position is the key for the child lookup. Group and child views are inflated only when no
 * recycled view is offered, and only their text is reset.
 */
package com.bravavik.videometrix.univariate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravavik.videometrix.R;

import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of the sample results: one group per channel (its header text) with the
 * concentrations of the frames as children, looked up by that header.
 */
public class CustomListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> headers;
    /**
     * Every header must be a key here, or getChildrenCount and getChild throw
     * NullPointerException; two equal headers share one child list.
     */
    private HashMap<String, List<String>> children;

    public CustomListAdapter(Context context, List<String> headers, HashMap<String, List<String>> children) {
        this.context = context;
        this.headers = headers;
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return headers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Example: headers ["R", "G"] and children {"R": [a, b, c], "G": [d]} give group 0 three
        // children and group 1 one.
        return children.get(headers.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(headers.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Position-based ids shift when the lists change, so they cannot be stable.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // attachToRoot false lets the list view add the row itself.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_exp_group, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListHeader)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled view already holds lblListItem, so only its text is replaced.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.list_exp_item, parent, false);
        ((TextView) convertView.findViewById(R.id.lblListItem)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable, or the page's child click (the plot) never fires.
        return true;
    }
}
