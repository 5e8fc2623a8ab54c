/*
 * Drives an expandable visitor list. Group headers show a day string plus an optional relative
 * tag, and children show a VisitorlistModel's vname, phone and visit_time. Groups and children are
 * paired by index, so childMap must hold key i for every title index i. The value of
 * DateTimeHelper.getCurrentDate() is captured once in the constructor and reused for every header,
 * so tags are computed against that captured value rather than a fresh one.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.VisitorlistModel;
import com.altalix.zej2.util.DateTimeHelper;

import java.util.ArrayList;
import java.util.Map;

/**
 * 访客列表，按来访日期(visit_day)分组。组i的标题是groupTitle.get(i)，子项是childMap.get(i)。
 */
public class ExVicitorAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<String> groupTitle;
	private Map<Integer, ArrayList<VisitorlistModel>> childMap;
	/**
	 * Reference date for the tag comparisons in getGroupView; it stays fixed for the adapter's
	 * lifetime.
	 */
	private String dateyear;

	public ExVicitorAdapter(Context context, ArrayList<String> groupTitle,
			Map<Integer, ArrayList<VisitorlistModel>> childMap) {
		this.context = context;
		this.groupTitle = groupTitle;
		this.childMap = childMap;
		dateyear = DateTimeHelper.getCurrentDate();
	}

	public Object getChild(int groupPosition, int childPosition) {
		return childMap.get(groupPosition).get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean b,
			View convertView, ViewGroup viewgroup) {
		ChildHolder childHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_visitor_child, null);
			childHolder = new ChildHolder();
			childHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			childHolder.tvPhone = (TextView) convertView
					.findViewById(R.id.tvPhone);
			childHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Children must be non-null, since their fields are read without a check.
		VisitorlistModel visitorlistModel = childMap.get(groupPosition).get(
				childPosition);
		childHolder.tvName.setText(visitorlistModel.vname);
		childHolder.tvPhone.setText(visitorlistModel.phone);
		childHolder.tvTime.setText(visitorlistModel.visit_time);
		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		return childMap.get(groupPosition).size();
	}

	public Object getGroup(int groupPosition) {
		return groupTitle.get(groupPosition);
	}

	public int getGroupCount() {
		return groupTitle.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup viewgroup) {
		GroupHolder groupHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_hislist_group, null);
			groupHolder = new GroupHolder();
			groupHolder.tvDateTag = (TextView) convertView
					.findViewById(R.id.tvDateTag);
			groupHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupHolder) convertView.getTag();
		}
		// Matching uses equals, so each title must have the same string form that getLastTDate
		// returns.
		String day = groupTitle.get(groupPosition);
		groupHolder.tvDate.setText(day);

		// 今天/昨天/前天，其他日期不显示标签
		String tag = null;
		// getLastTDate is called with the stored date and offsets 0, 1 and 2 in turn, up to three
		// calls per header. The first equal string picks the tag, and a day that matches none
		// leaves tag null.
		if (DateTimeHelper.getLastTDate(dateyear, 0).equals(day)) {
			tag = context.getString(R.string.today);
		} else if (DateTimeHelper.getLastTDate(dateyear, 1).equals(day)) {
			tag = context.getString(R.string.yesterday);
		} else if (DateTimeHelper.getLastTDate(dateyear, 2).equals(day)) {
			tag = context.getString(R.string.yesterday2);
		}
		// Visibility is set in both branches because a recycled header may have shown a tag
		// before.
		if (tag != null) {
			groupHolder.tvDateTag.setVisibility(View.VISIBLE);
			groupHolder.tvDateTag.setText(tag);
		} else {
			groupHolder.tvDateTag.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Cached child views, kept in the child row's tag.
	 */
	private class ChildHolder {
		TextView tvName;
		TextView tvPhone;
		TextView tvTime;
	}

	private class GroupHolder {
		TextView tvDateTag;
		TextView tvDate;
	}

	public boolean hasStableIds() {
		// Ids are positions, reported as stable.
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
