/*
 * Fills a list from one of two sources chosen by type. With type 0, rows come from the
 * SelectCarNumModel list: each shows its name, on white with green text when selectState is 1 and
 * on gray with main text when it is 0. With any other type, rows show the plain strings of list2
 * on a white background. getCount, getItem and getView all branch on the same type, so the list
 * that type does not select is never read and may be null.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.SelectCarNumModel;

import java.util.ArrayList;

public class CarnumSelectProAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private ArrayList<SelectCarNumModel> list;
	private ArrayList<String> list2;
	ViewHolder holder = null;
    /**
     * 0 selects list; any other value selects list2 in every method.
     */
    int type;
	public CarnumSelectProAdapter(Context context,
                                  ArrayList<SelectCarNumModel> list, ArrayList<String> list2, int type) {
		this.context = context;
		this.list = list;
		this.list2 = list2;
		this.type = type;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		int size = 0;
		if (type == 0) {
			size = list.size();
		} else {
			size = list2.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		Object obj;
		if (type == 0) {
			obj = list.get(position);
		} else {
			obj = list2.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.item_repairtype_group, null);
			holder = new ViewHolder();
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.rlType = (RelativeLayout) convertView
					.findViewById(R.id.rlType);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (type == 0) {
			SelectCarNumModel carnumProModel = list.get(position);
			// A null entry leaves the recycled view's text and colors unchanged.
			if (carnumProModel != null) {
				holder.tvType.setText(carnumProModel.name);
				// Only selectState 0 and 1 restyle the row; other values keep the recycled view's
				// colors.
				if (carnumProModel.selectState == 0) {
					holder.rlType.setBackgroundColor(context.getResources()
							.getColor(R.color.gray_bg));
					holder.tvType.setTextColor(context.getResources().getColor(
							R.color.main_text));
				} else if (carnumProModel.selectState == 1) {
					holder.rlType.setBackgroundColor(context.getResources()
							.getColor(R.color.white));
					holder.tvType.setTextColor(context.getResources().getColor(
							R.color.main_green));
				}
			}
		}
		// A type other than 0 or 1 still counts list2 in getCount, but this method binds no text
		// or color for it.
		if (type == 1) {
			holder.rlType.setBackgroundColor(context.getResources().getColor(
					R.color.white));
			holder.tvType.setText(list2.get(position));
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvType;
		RelativeLayout rlType;
	}

    public MyAction gItemAction;
}
