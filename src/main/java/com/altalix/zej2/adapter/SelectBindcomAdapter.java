/*
 * Binds a list of BindcomlistModel entries to a list view, one item_select_bindcom row per entry.
 * getView inflates a row only when no recycled view is given, caches its views in a ViewHolder
 * stored as the view's tag, and on reuse takes that holder back from the tag. It then fills in the
 * entry's cname, an address built from building, unit and house number, and a bracketed relation
 * label.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.BindcomlistModel;

import java.util.ArrayList;

public class SelectBindcomAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BindcomlistModel> list;
	private LayoutInflater mInflater;

	public SelectBindcomAdapter(Context context,
	                            ArrayList<BindcomlistModel> list) {
		this.context = context;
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

	/**
	 * Shared by all getView calls, but each call reassigns it from a fresh inflate or from the
	 * recycled view's tag before using it, so it carries nothing from one row to the next.
	 */
	ViewHolder holder = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with a null parent, so the row is not attached here; the list view adds the
			// returned view itself.
			convertView = mInflater.inflate(R.layout.item_select_bindcom, null);

			holder = new ViewHolder();
			holder.tvCom1 = (TextView) convertView.findViewById(R.id.tvCom1);
			holder.tvIdentify = (TextView) convertView
					.findViewById(R.id.tvIdentify);
			holder.tvCom2 = (TextView) convertView.findViewById(R.id.tvCom2);
			holder.line1 = (View) convertView.findViewById(R.id.line1);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BindcomlistModel bindcomlistModel = list.get(position);

		// A null entry skips all binding and the view is returned as inflated or recycled.
		if (bindcomlistModel != null) {
			holder.tvCom1.setText(bindcomlistModel.cname);

			// Reads building, dw_build label, unit, dw_unit label, then house number, with no
			// separators other than the two localized labels.
			String address = bindcomlistModel.apart_building
					+ context.getString(R.string.dw_build)
					+ bindcomlistModel.apart_unit
					+ context.getString(R.string.dw_unit)
					+ bindcomlistModel.apart_housenum;
			holder.tvCom2.setText(address);

			// Relation 0, 1 and 2 pick identify_1, identify_2 and identify_3, each wrapped in
			// parentheses; any other value writes nothing to tvIdentify.
			switch (bindcomlistModel.relation) {
			// 与户主关系
			case 0:
				holder.tvIdentify.setText("("
						+ context.getString(R.string.identify_1) + ")");
				break;
			case 1:
				holder.tvIdentify.setText("("
						+ context.getString(R.string.identify_2) + ")");
				break;
			case 2:
				holder.tvIdentify.setText("("
						+ context.getString(R.string.identify_3) + ")");
				break;

			default:
				break;
			}

		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvCom1;
		TextView tvIdentify;
		TextView tvCom2;
		View line1;
	}
}
