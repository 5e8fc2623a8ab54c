/*
 * Backs an expandable list of payments grouped by year. Each header reads the year followed by
 * dw_year, and each child shows a PaymentlistModel's tname, shouldPayTime, its amount after
 * dw_yuan, and a status label. groupYear and childMap are paired by index: group i takes its
 * children from childMap.get(i), not from the year value, so the map keys must be 0, 1, 2 and so
 * on. Headers and children use different layouts, with separate holders cached in each view's tag.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.PaymentlistModel;

import java.util.ArrayList;
import java.util.Map;

/**
 * 缴费记录，按年份分组。组i的年份是groupYear.get(i)，子项是childMap.get(i)。
 */
public class ExPaymentAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<Integer> groupYear;
    /**
     * With two years in groupYear, keys 0 and 1 are read; a map keyed by the year values
     * themselves would return null and throw on the first size or get call.
     */
    private Map<Integer, ArrayList<PaymentlistModel>> childMap;

    public ExPaymentAdapter(Context mContext, ArrayList<Integer> groupYear, Map<Integer, ArrayList<PaymentlistModel>> childMap) {
        this.mContext = mContext;
        this.groupYear = groupYear;
        this.childMap = childMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions within the group serve as child ids.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_payment_record, null);
            childHolder = new ChildHolder();
            childHolder.tvPayName = (TextView) convertView.findViewById(R.id.tvPayName);
            childHolder.tvPayTime = (TextView) convertView.findViewById(R.id.tvPayTime);
            childHolder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
            childHolder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        PaymentlistModel paymentlistModel = childMap.get(groupPosition).get(childPosition);
        childHolder.tvPayName.setText(paymentlistModel.tname);
        childHolder.tvPayTime.setText(paymentlistModel.shouldPayTime);
        // shouldPayMoney is appended by string concatenation, so its own toString form is shown
        // with no number formatting.
        childHolder.tvAmount.setText(mContext.getString(R.string.dw_yuan) + paymentlistModel.shouldPayMoney);
        // 状态文字同PaymentAdapter：1显示payment_status0，其余显示payment_status1
        if (paymentlistModel.status == 1) {
            childHolder.tvStatus.setText(mContext.getString(R.string.payment_status0));
        } else {
            childHolder.tvStatus.setText(mContext.getString(R.string.payment_status1));
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Returns the size of the list under key groupPosition; a missing key throws a
        // NullPointerException.
        return childMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the boxed Integer year, not the header text.
        return groupYear.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupYear.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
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
        // The year prints as a number followed directly by dw_year, with no space between them.
        groupHolder.tvGroup.setText(groupYear.get(groupPosition) + mContext.getString(R.string.dw_year));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, reported as stable.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every payment row accepts clicks.
        return true;
    }

    private class GroupHolder {
        TextView tvGroup;
    }

    private class ChildHolder {
        TextView tvPayName;
        TextView tvPayTime;
        TextView tvAmount;
        TextView tvStatus;
    }
}
