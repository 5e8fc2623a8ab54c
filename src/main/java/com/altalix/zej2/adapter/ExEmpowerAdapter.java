/*
 * Feeds an ExpandableListView: titles come from a list, and children come from a map keyed by
 * group index, which must hold a list for each title index. Each child row shows phone text from
 * HexHelper.transPhone, the nickname or user name, and a state label and color chosen from
 * register and status. The avatar is loaded from headurl through Picasso, with head_default as the
 * fallback. Group and child views are recycled through holder objects kept in each view's tag.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.BTFamilyListModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Map;

public class ExEmpowerAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private ArrayList<String> groupTitle;
    /**
     * Keyed by group position, matching the indexes of groupTitle.
     */
    private Map<Integer, ArrayList<BTFamilyListModel>> childMap;
    private Button groupButton;

    public ExEmpowerAdapter(Context mContext, ArrayList<String> groupTitle, Map<Integer, ArrayList<BTFamilyListModel>> childMap) {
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
        // Ids are positions within a group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder childHolder;
        if (convertView == null) {
            // The child layout is inflated only when there is no view to recycle. Its child views
            // are cached in a ChildHolder stored as the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_btkey_child, null);
            childHolder = new ChildHolder();
            childHolder.ivHead = (CircleImageView) convertView.findViewById(R.id.ivHead);
            childHolder.tvState = (TextView) convertView.findViewById(R.id.tvState);
            childHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            childHolder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
            childHolder.mline = (View) convertView.findViewById(R.id.mline);
            childHolder.fline = (View) convertView.findViewById(R.id.fline);
            convertView.setTag(childHolder);
        } else {
            childHolder = (ChildHolder) convertView.getTag();
        }

        // Only the last child of its group shows fline. For example, in a group of 2, child 1 gets
        // fline and child 0 gets mline. Both lines are set because rows are recycled.
        if (childPosition == childMap.get(groupPosition).size() - 1) {
            childHolder.fline.setVisibility(View.VISIBLE);
            childHolder.mline.setVisibility(View.GONE);
        } else {
            childHolder.fline.setVisibility(View.GONE);
            childHolder.mline.setVisibility(View.VISIBLE);
        }

        BTFamilyListModel btFamilyListModel = childMap.get(groupPosition).get(childPosition);

        // The phone text is whatever HexHelper.transPhone returns for the phone field with "*" as
        // its second argument.
        childHolder.tvPhone.setText(HexHelper.transPhone(btFamilyListModel.phone, "*"));
        // The nickname is used unless MyHelper.isEmptyStr reports it empty, in which case uname is
        // shown.
        if (!MyHelper.isEmptyStr(btFamilyListModel.unickname)) {
            //如果昵称不为空，则显示昵称
            childHolder.tvName.setText(btFamilyListModel.unickname);
        } else {
            childHolder.tvName.setText(btFamilyListModel.uname);
        }

        // With a headurl, Picasso shows head_default while loading and if the load fails. Without
        // one, any pending Picasso request for this recycled ImageView is cancelled first, so a
        // load started for an earlier item cannot land on this row afterwards.
        if (!MyHelper.isEmptyStr(btFamilyListModel.headurl)) {
            String headurl = btFamilyListModel.headurl;
            Picasso.with(mContext).load(headurl).placeholder(R.drawable.head_default).error(R.drawable.head_default).into(childHolder.ivHead);
        } else {
            Picasso.with(mContext).cancelRequest(childHolder.ivHead);
            childHolder.ivHead.setImageResource(R.drawable.head_default);
        }

        // Only the label and its color depend on register and status here; the avatar comes solely
        // from headurl. If register matches neither constant, the label keeps the recycled row's
        // old text and color.
        if (btFamilyListModel.register == Constants.BTKEY_REGISTER0) {
            //未注册
            childHolder.tvState.setText(R.string.not_register);
            childHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.adorn_orange));
        } else if (btFamilyListModel.register == Constants.BTKEY_REGISTER1) {
            //已注册:状态
            if (btFamilyListModel.status == Constants.BTKEY_STATE0) {
                //正常
                childHolder.tvState.setText(R.string.btkey_statu0);
                childHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.assist_text));
            } else if (btFamilyListModel.status == Constants.BTKEY_STATE3) {
                //运营商取消
                childHolder.tvState.setText(R.string.btkey_statu3);
                childHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.main_green));
            } else if (btFamilyListModel.status == Constants.BTKEY_STATE1) {
                //已失效
                childHolder.tvState.setText(R.string.btkey_statu1);
                childHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.adorn_orange));
            } else if (btFamilyListModel.status == Constants.BTKEY_STATE4) {
                //已取消
                childHolder.tvState.setText(R.string.btkey_statu4);
                childHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.adorn_orange));
            } else if (btFamilyListModel.status == Constants.BTKEY_STATE5 ||
                    btFamilyListModel.status == Constants.BTKEY_STATE2) {
                //未生效暂未, 用户取消
                childHolder.tvState.setText(R.string.btkey_statu5);
                childHolder.tvState.setTextColor(mContext.getResources().getColor(R.color.main_green));
            }

        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the size of the group's list in childMap; a missing key makes this
        // throw.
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
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder groupHolder;
        if (convertView == null) {
            // The group row is a single TextView showing the title at that group index.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_btkey_group, null);
            groupHolder = new GroupHolder();
            groupHolder.tvBtKeyState = (TextView) convertView.findViewById(R.id.tvBtKeyState);
            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) convertView.getTag();
        }
        groupHolder.tvBtKeyState.setText(groupTitle.get(groupPosition));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are reported as stable, and they are plain positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so child clicks reach any listener on the list.
        return true;
    }

    private class GroupHolder {
        TextView tvBtKeyState;
    }

    private class ChildHolder {
        CircleImageView ivHead;
        TextView tvState;
        TextView tvName;
        TextView tvPhone;
        View mline;
        View fline;
    }
}
