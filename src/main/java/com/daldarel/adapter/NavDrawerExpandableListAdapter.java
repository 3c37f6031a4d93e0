/*
 * Feeds an ExpandableListView with the drawer's entries. Group titles come from a list, each
 * group's children from a map keyed by that title, and each child's icon from a second map keyed
 * by the child's title. The three collections are kept by reference, not copied, so later changes
 * by the caller show after notifyDataSetChanged.
 */
package com.daldarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.xyzw.otgdriver.R;

import java.util.List;
import java.util.Map;

/**
 * The drawer's groups, and under each its children with the icon that child_images gives the
 * child's title.
 */
public class NavDrawerExpandableListAdapter extends BaseExpandableListAdapter {

	private Context mContext;
	private List<String> mGroups;
	private Map<String, List<String>> mChildren;
	private Map<String, Integer> mChildImages;

	public NavDrawerExpandableListAdapter(Context ctx, List<String> groups,
			Map<String, List<String>> children, Map<String, Integer> childImages) {
		mContext = ctx;
		mGroups = groups;
		mChildren = children;
		mChildImages = childImages;
	}

	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every group title must have a list in the children map, because the map lookup is used
		// directly with no null check.
		return mChildren.get(mGroups.get(groupPosition)).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return mChildren.get(mGroups.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are child positions only, so the same id repeats under each group; hasStableIds
		// returns false, which tells the list not to rely on them.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Each call inflates a fresh row; convertView is left aside.
		View view = LayoutInflater.from(mContext).inflate(R.layout.drawer_group_item, null);
		((TextView) view.findViewById(R.id.group_title)).setText(mGroups.get(groupPosition));
		return view;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		String title = (String) getChild(groupPosition, childPosition);
		// The icon lookup below is unboxed from Integer, so every child title needs an entry in
		// the icon map or that line throws.
		View view = LayoutInflater.from(mContext).inflate(R.layout.drawer_child_item, null);
		((TextView) view.findViewById(R.id.child_title)).setText(title);
		((ImageView) view.findViewById(R.id.child_icon)).setImageResource(mChildImages.get(title));
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
