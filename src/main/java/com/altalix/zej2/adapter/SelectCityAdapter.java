/*
 * Shows each city model's region in the shared item_select_text row layout; rows reuse a
 * ViewHolder kept as the view tag.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.CityListDataModel;

import java.util.ArrayList;

/**
 * 城市列表，每行显示region
 */
public class SelectCityAdapter extends BaseAdapter {

	/**
	 * Reassigned on every getView before use, so it holds only the current row's holder.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private ArrayList<CityListDataModel> list;

	public SelectCityAdapter(Context context, ArrayList<CityListDataModel> list) {
		this.list = list;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole CityListDataModel, not just its region, so callers get the full model
		// for the tapped row.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_select_text, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Read by position from the caller's list, so changes to that list appear once the adapter
		// is told to refresh.
		CityListDataModel cityModel = list.get(position);
		if (cityModel != null) {
			holder.tvName.setText(cityModel.region);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
	}
}
