/*
 * Binds each BoxChildEqModel to a small item showing its ename and a battery icon chosen from its
 * electricity value. getView recycles rows through a ViewHolder and then calls mathBatteryImg,
 * which writes into the shared holder field. The helper therefore works only right after getView
 * has pointed holder at the current row.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.BoxChildEqModel;

import java.util.ArrayList;

/**
 * 控制盒详情里横向排列的子设备（锁）：名称和电量
 */
public class HlvBoxChildAdapter extends BaseAdapter {

	/**
	 * Written by getView and read by mathBatteryImg; it must refer to the row being bound when the
	 * helper runs.
	 */
	ViewHolder holder = null;
	private LayoutInflater mInflater;
	private ArrayList<BoxChildEqModel> list;

	public HlvBoxChildAdapter(Context context, ArrayList<BoxChildEqModel> list) {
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
			convertView = mInflater.inflate(R.layout.item_box_child, null);
			holder = new ViewHolder();
			holder.ivBattery = (ImageView) convertView.findViewById(R.id.ivBattery);
			holder.tvLockName = (TextView) convertView.findViewById(R.id.tvLockName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BoxChildEqModel childEqModel = list.get(position);
		// A null model skips both the name and the icon, leaving the reused row's earlier values.
		if (childEqModel != null) {
			holder.tvLockName.setText(childEqModel.ename);
			mathBatteryImg(childEqModel.electricity);
		}
		return convertView;
	}

	/**
	 * 电量分档，同LockDetailActivity
	 */
	private void mathBatteryImg(int batteryVaul) {
		// Bands are upper-inclusive: 100 and 81 give battery_100, 80 and 61 give battery_80, 21
		// gives battery_40, and 0 gives battery_20. Values above 100 or below 0 fall to the last
		// branch and also show battery_100.
		if (batteryVaul > 80 && batteryVaul <= 100) {
			holder.ivBattery.setImageResource(R.drawable.battery_100);
		} else if (batteryVaul > 60 && batteryVaul <= 80) {
			holder.ivBattery.setImageResource(R.drawable.battery_80);
		} else if (batteryVaul > 40 && batteryVaul <= 60) {
			holder.ivBattery.setImageResource(R.drawable.battery_60);
		} else if (batteryVaul > 20 && batteryVaul <= 40) {
			holder.ivBattery.setImageResource(R.drawable.battery_40);
		} else if (batteryVaul >= 0 && batteryVaul <= 20) {
			holder.ivBattery.setImageResource(R.drawable.battery_20);
		} else {
			holder.ivBattery.setImageResource(R.drawable.battery_100);
		}
	}

	/**
	 * Cached child views, stored in the item's tag.
	 */
	static class ViewHolder {
		ImageView ivBattery;
		TextView tvLockName;
	}
}
