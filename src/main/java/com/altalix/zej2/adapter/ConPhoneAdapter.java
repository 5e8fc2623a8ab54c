/*
 * Shows each ConPhonelistModel as a row with its tname and phonenum, recycling rows through a
 * ViewHolder kept in the view tag. The list is read by index on every call, so changes to it
 * appear after the adapter is notified.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.ConPhonelistModel;

import java.util.ArrayList;

/**
 * 小区联系电话列表：名称和电话号
 */
public class ConPhoneAdapter extends BaseAdapter {

	/**
	 * Points at the holder of the row currently being bound.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private ArrayList<ConPhonelistModel> list;

	public ConPhoneAdapter(Context context, ArrayList<ConPhonelistModel> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_conphone, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ConPhonelistModel phoneModel = list.get(position);
		// Null entries skip binding and leave the reused row's previous text in place.
		if (phoneModel != null) {
			holder.tvName.setText(phoneModel.tname);
			holder.tvPhone.setText(phoneModel.phonenum);
		}
		return convertView;
	}

	/**
	 * Looked up once per inflated row and reused on later binds.
	 */
	static class ViewHolder {
		TextView tvName, tvPhone;
	}
}
