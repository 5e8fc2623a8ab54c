/*
 * Feeds an expandable list in which each group header shows a title string and each child row
 * shows a HomeComlistModel's cname and an address. Group positions double as keys into childMap.
 * For every index from 0 to groupTitle.size()-1, the map must therefore hold a non-null list, or
 * getChildrenCount, getChild and getChildView throw a NullPointerException. Headers and children
 * are inflated from separate layouts, and each keeps its own holder in its tag.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.HomeComlistModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * 我的房屋，按状态分组。组i的标题是groupTitle.get(i)，子项是childMap.get(i)。
 */
public class ExHomeAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<String> groupTitle;
    /**
     * Keyed by group index, not by title: key i pairs with groupTitle.get(i).
     */
    private Map<Integer, ArrayList<HomeComlistModel>> childMap;

    public ExHomeAdapter(Context mContext, ArrayList<String> groupTitle, Map<Integer, ArrayList<HomeComlistModel>> childMap) {
        this.mContext = mContext;
        this.groupTitle = groupTitle;
        this.childMap = childMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within a group, so the same id appears in every group that has
        // that many children.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_child, null);
            childHolder = new ChildHolder();
            childHolder.tvCname = (TextView) convertView.findViewById(R.id.tvCname);
            childHolder.tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        HomeComlistModel homeModel = childMap.get(groupPosition).get(childPosition);
        // The address line below joins building, dw_build, unit, dw_unit and housenum with no
        // separators. For example, building 3, unit 2 and house 501 give 3, then dw_build, then 2,
        // then dw_unit, then 501. A null field appears as the text null.
        childHolder.tvCname.setText(homeModel.cname);
        // 楼栋+单元+房号
        childHolder.tvAddress.setText(homeModel.apart_building + mContext.getString(R.string.dw_build)
                + homeModel.apart_unit + mContext.getString(R.string.dw_unit)
                + homeModel.apart_housenum);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupTitle.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupTitle.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids equal positions, which hasStableIds reports as stable.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group_title, null);
            groupHolder = new GroupHolder();
            groupHolder.tvGroup = (TextView) convertView.findViewById(R.id.tvGroup);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        // The header text is the raw string from groupTitle; isExpanded does not change the
        // header.
        groupHolder.tvGroup.setText(groupTitle.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is clickable, so the list's child click listener fires for all rows.
        return true;
    }

    private class GroupHolder {
        TextView tvGroup;
    }

    private class ChildHolder {
        TextView tvCname;
        TextView tvAddress;
    }
}
