/*
 * Lists communities in a search result, showing each entry's name and address in
 * item_search_community rows. Child views are looked up only when a row is first inflated and are
 * cached in a ViewHolder on its tag. On each bind, only the two text views are written.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.ScommlistModel3;

import java.util.ArrayList;

public class SearchCommunityAdapter extends BaseAdapter {
	private Context context;
	private boolean isShowState;
	private LayoutInflater mInflater;
	private ArrayList<ScommlistModel3> list;

	public SearchCommunityAdapter(Context context,
			ArrayList<ScommlistModel3> list, boolean isShowState) {
		this.context = context;
		this.list = list;
		this.isShowState = isShowState;
		mInflater = LayoutInflater.from(this.context);
		// Logs the context and the list's toString on every construction.
		Log.i("TAG", "@@@@context=" + context);
		Log.e("TAG", "@@@@List=" + list);
	}

	/**
	 * Shared by all getView calls; it only refers to the holder of the row being bound.
	 */
	ViewHolder holder = null;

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
			convertView = mInflater.inflate(R.layout.item_search_community,
					null);
			holder = new ViewHolder();
			holder.tvCom1 = (TextView) convertView.findViewById(R.id.tvCom1);
			holder.tvCom2 = (TextView) convertView.findViewById(R.id.tvCom2);
			holder.ivState = (ImageView) convertView.findViewById(R.id.ivState);
			holder.ivBindcom = (ImageView) convertView
					.findViewById(R.id.ivBindcom);
			holder.line1 = convertView.findViewById(R.id.line1);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			holder.relativeLayout = (LinearLayout) convertView
					.findViewById(R.id.relativeLayout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Entries must be non-null, because their fields are read directly.
		holder.tvCom1.setText(list.get(position).cname);
		holder.tvCom2.setText(list.get(position).address);


		return convertView;
	}

	static class ViewHolder {
		TextView tvCom1, tvCom2;
		ImageView ivState, ivBindcom, ivIcon;
		View line1;
		LinearLayout relativeLayout;
	}
}
