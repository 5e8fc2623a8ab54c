/*
 * Feeds an expandable list of lock history records grouped by date. Group i takes its title from
 * groupTitle at index i and its children from the list stored under key i in childMap, so the two
 * collections must stay aligned by index. Group rows show the title and, when it equals one of
 * three dates derived from the date read at construction, a today, yesterday or yesterday2 label.
 * Child rows pick an icon from wtype and eqaction and, for wtype 0, fill a detail line with a
 * name, an action label and a code or masked phone.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.LockHisListModel;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExHisAdapter extends BaseExpandableListAdapter {
	private List<String> groupTitle;// 组名称
	/**
	 * Keyed by group position, not by title. Every index from 0 to groupTitle.size() - 1 needs an
	 * entry, because getChildrenCount and getChildView call methods on the looked-up list without
	 * a null check.
	 */
	private Map<Integer, ArrayList<LockHisListModel>> childMap; // 组中的信息
	private Context context;
	private String dateyear;

	public ExHisAdapter(Context context, List<String> groupTitle,
			Map<Integer, ArrayList<LockHisListModel>> childMap) {
		this.context = context;
		this.groupTitle = groupTitle;
		this.childMap = childMap;
		// Read once, so the date labels stay relative to the day the adapter was built.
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
		// Inflates a row only when no recycled view is passed in. The holder stored as the tag
		// saves repeating the findViewById lookups when the row is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_lockhis_child, null);
			childHolder = new ChildHolder();

			childHolder.tvTime = (TextView) convertView
					.findViewById(R.id.tvTime);
			childHolder.ivLock = (ImageView) convertView
					.findViewById(R.id.ivLock);
			childHolder.llDetail = (LinearLayout) convertView
					.findViewById(R.id.llDetail);
			childHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			childHolder.tvCode = (TextView) convertView
					.findViewById(R.id.tvCode);
			childHolder.tvType = (TextView) convertView
					.findViewById(R.id.tvType);
			childHolder.linef = convertView.findViewById(R.id.linef);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildHolder) convertView.getTag();
		}
		// Only the last child of a group shows linef. The GONE branch is needed because a recycled
		// row may come from a former last child.
		if (childPosition == childMap.get(groupPosition).size() - 1) {
			childHolder.linef.setVisibility(View.VISIBLE);
		} else {
			childHolder.linef.setVisibility(View.GONE);
		}
		LockHisListModel hisListModel = childMap.get(groupPosition).get(
				childPosition);
		childHolder.tvTime.setText(hisListModel.datehour);
		// wtype 0 shows the detail line and wtype 1 hides it, while any other wtype leaves the
		// row's views as the recycled row had them. Inside wtype 0, eqaction 1, 0, 5 and 4 each
		// set their own icon, name and label, and any other eqaction value sets none of them.
		if (hisListModel.wtype == 0) {
			childHolder.llDetail.setVisibility(View.VISIBLE);
			if (hisListModel.eqaction == 1) {
				childHolder.ivLock.setImageResource(R.drawable.his_bt_openlock);
				childHolder.tvName.setVisibility(View.VISIBLE);
				childHolder.tvType.setVisibility(View.VISIBLE);
				childHolder.tvName.setText(hisListModel.uname);
				childHolder
						.tvType
						.setText("#" + context.getString(R.string.eqaction1)
								+ "#");
				// The phone is masked with "*" by HexHelper.transPhone. When it is empty, tvCode
				// is cleared.
				if (!MyHelper.isEmptyStr(hisListModel.phone)) {
					childHolder.tvCode.setText("("
							+ HexHelper.transPhone(hisListModel.phone, "*")
							+ ")");
					childHolder.tvCode.setTextColor(context
							.getResources()
							.getColor(R.color.assist_text));
				} else {
					childHolder.tvCode.setText("");
				}
			} else if (hisListModel.eqaction == 0) {
				childHolder.ivLock.setImageResource(R.drawable.his_open_lock);
				childHolder.tvName.setVisibility(View.VISIBLE);
				childHolder.tvType.setVisibility(View.VISIBLE);
				childHolder.tvName.setText(context
						.getString(R.string.eqaction0_name));
				childHolder.tvType.setText("#"
						+ context.getString(R.string.eqaction0) + "#");
				// The code is the text between the first "(" and the first ")": for "abc(0012)"
				// indexOf gives 3 and 8, so substring(4, 8) yields "0012" and the row shows
				// "(0012)". Without ")" the end index is -1 and substring throws
				// StringIndexOutOfBoundsException.
				String code = hisListModel.eqactionname;
				code = code.substring(code.indexOf("(") + 1, code.indexOf(")"));
				childHolder.tvCode.setText("(" + code + ")");
			} else if (hisListModel.eqaction == 5) {
				childHolder.ivLock
						.setImageResource(R.drawable.his_finger_openlock);
				childHolder.tvName.setVisibility(View.VISIBLE);
				childHolder.tvType.setVisibility(View.VISIBLE);
				childHolder.tvName.setText(context
						.getString(R.string.eqaction5_name));
				childHolder.tvType.setText("#"
						+ context.getString(R.string.eqaction5) + "#");
				String code = hisListModel.eqactionname;
				code = code.substring(code.indexOf("(") + 1, code.indexOf(")"));
				childHolder.tvCode.setText("(" + code + ")");
			} else if (hisListModel.eqaction == 4) {
				childHolder.ivLock.setImageResource(R.drawable.his_ic_openlock);
				childHolder.tvName.setVisibility(View.VISIBLE);
				childHolder.tvType.setVisibility(View.VISIBLE);
				childHolder.tvName.setText(context
						.getString(R.string.eqaction4_name));
				childHolder.tvType.setText("#"
						+ context.getString(R.string.eqaction4) + "#");
				String ic = hisListModel.eqactionname;
				ic = ic.substring(ic.indexOf("(") + 1, ic.indexOf(")"));
				childHolder.tvCode.setText("(" + ic + ")");
			} 
		} else if (hisListModel.wtype == 1) {
			// These rows show only the time and this icon.
			childHolder.ivLock.setImageResource(R.drawable.his_close_lock);
			childHolder.llDetail.setVisibility(View.GONE);
		}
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
		groupHolder.tvDate.setText(groupTitle.get(groupPosition));

		// Cleared first so a recycled group row does not keep the label of the date it showed
		// before. The three checks run in order, a later match overwrites an earlier one, and a
		// title matching none keeps the empty label. The comparison is plain string equality, so
		// titles must use the same format as getLastTDate.
		groupHolder.tvDateTag.setText("");
		if (DateTimeHelper.getLastTDate(dateyear, 0).equals(
				groupTitle.get(groupPosition))) {
			groupHolder.tvDateTag.setText(context
					.getString(R.string.today));
		}
		if (DateTimeHelper.getLastTDate(dateyear, 1).equals(
				groupTitle.get(groupPosition))) {
			groupHolder.tvDateTag.setText(context
					.getString(R.string.yesterday));
		}
		if (DateTimeHelper.getLastTDate(dateyear, 2).equals(
				groupTitle.get(groupPosition))) {
			groupHolder.tvDateTag.setText(context
					.getString(R.string.yesterday2));
		}

		return convertView;
	}

	private class ChildHolder {
		TextView tvTime;
		TextView tvName;
		TextView tvCode;
		TextView tvType;
		ImageView ivLock;
		LinearLayout llDetail;
		View linef;
	}

	private class GroupHolder {
		TextView tvDateTag;
		TextView tvDate;
	}

	/**
	 * Ids are plain positions, as returned by getGroupId and getChildId.
	 */
	public boolean hasStableIds() {
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
