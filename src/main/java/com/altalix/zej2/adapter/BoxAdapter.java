/*
 * Lists GetDevListModel entries, showing each one's ename and an online or offline label whose
 * text and color depend on eonline. Rows are recycled through a ViewHolder kept in the view tag,
 * and each call reads the list by position, so changes appear once the adapter is notified.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.GetDevListModel;

import java.util.ArrayList;

/**
 * 控制盒列表：名称和在线状态（eonline 0在线 1离线，同DevListAdapter）
 */
public class BoxAdapter extends BaseAdapter {

	/**
	 * Reassigned on each getView call to the holder of the row being bound.
	 */
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<GetDevListModel> list;

	public BoxAdapter(Context context, ArrayList<GetDevListModel> list) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_box, null);
			holder = new ViewHolder();
			holder.tvBoxName = (TextView) convertView.findViewById(R.id.tvBoxName);
			holder.tvBoxState = (TextView) convertView.findViewById(R.id.tvBoxState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		GetDevListModel boxModel = list.get(position);
		// Only eonline equal to 0 counts as online; any other value, such as 1 or -1, takes the
		// offline branch. A null entry leaves the reused row's old name and state.
		if (boxModel != null) {
			holder.tvBoxName.setText(boxModel.ename);
			if (boxModel.eonline == 0) {
				//在线
				holder.tvBoxState.setText(R.string.online);
				// The color is set in both branches because a recycled row may still carry the
				// previous item's color.
				holder.tvBoxState.setTextColor(context.getResources().getColor(R.color.main_green));
			} else {
				//离线
				holder.tvBoxState.setText(R.string.offline);
				holder.tvBoxState.setTextColor(context.getResources().getColor(R.color.assist_text));
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvBoxName, tvBoxState;
	}
}
