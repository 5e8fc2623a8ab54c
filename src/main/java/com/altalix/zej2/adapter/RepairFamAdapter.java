/*
 * Binds repair orders to rows showing work type, one detail line and a coloured status label. The
 * constructor's type chooses the detail line for the whole list: 1 shows the appointment time and
 * 0 shows the address. Views are cached per row in a ViewHolder on the row tag.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.RepairFamlistModel;

import java.util.ArrayList;

public class RepairFamAdapter extends BaseAdapter {
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<RepairFamlistModel> list;
	/**
	 * Fixed for the adapter's lifetime; values other than 0 or 1 leave tvOrder untouched.
	 */
	private int type;
	public RepairFamAdapter(Context context, ArrayList<RepairFamlistModel> list, int type) {
		this.context = context;
		this.list = list;
		this.type = type;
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
			convertView = mInflater.inflate(R.layout.item_repair_fam, null);
			holder = new ViewHolder();
			holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
			holder.tvOrder = (TextView) convertView.findViewById(R.id.tvOrder);
			holder.tvState = (TextView) convertView.findViewById(R.id.tvState);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RepairFamlistModel repairFamlistModel = list.get(position);
		if(repairFamlistModel != null) {

			holder.tvType.setText(repairFamlistModel.workType);
			
			if(type == 1){
				// Label and value are joined with a full-width colon. For example, label X and
				// aptTime Y give "X：Y".
				holder.tvOrder.setText(context.getString(R.string.repair_ordertime)+"："+repairFamlistModel.aptTime);
			}else if(type == 0){
				holder.tvOrder.setText(context.getString(R.string.address)+"："+repairFamlistModel.address);
			}

			// Statuses 0 and 1 share the repair_state1 text and differ only in colour, while 2 and
			// 3 share main_green. A status outside 0 to 4 changes neither text nor colour, so a
			// recycled row keeps its old label.
			if(repairFamlistModel.status == 0) {//0=待处理 1=未完成维修 2=已完成维修 3=未按时完成维修 4=无效
				holder.tvState.setText(R.string.repair_state1);
				// Resources.getColor resolves the colour resource to an ARGB int on each bind.
				holder.tvState.setTextColor(context.getResources().getColor(R.color.adorn_orange));
			}else if(repairFamlistModel.status == 1) {//0待处理;1未完成维修;2已完成维修;3未按时完成维修;4无效
				holder.tvState.setText(R.string.repair_state1);
				holder.tvState.setTextColor(context.getResources().getColor(R.color.blue_heavy));
			}else if(repairFamlistModel.status == 2){//0待处理;1未完成维修;2已完成维修;3未按时完成维修;4无效
				holder.tvState.setText(R.string.repair_state2);
				holder.tvState.setTextColor(context.getResources().getColor(R.color.main_green));
			}else if(repairFamlistModel.status == 3){//0待处理;1未完成维修;2已完成维修;3未按时完成维修;4无效
				holder.tvState.setText(R.string.repair_state3);
				holder.tvState.setTextColor(context.getResources().getColor(R.color.main_green));
			}
			else if(repairFamlistModel.status == 4){//0待处理;1未完成维修;2已完成维修;3未按时完成维修;4无效
				holder.tvState.setText(R.string.repair_state4);
				holder.tvState.setTextColor(context.getResources().getColor(R.color.blue_heavy));
			}
		}	
		return convertView;
	}

	static class ViewHolder {
		TextView tvType,tvOrder,tvState;
  }
}
