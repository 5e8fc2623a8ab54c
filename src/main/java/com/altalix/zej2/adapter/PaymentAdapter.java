/*
 * Binds payment records to list rows showing a due-time title, a paid state, the amount and a
 * house number, plus a pay button. The button click passes the row position to paySubAction, which
 * the owner assigns after construction. Views are cached per row in a ViewHolder on the row tag.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.PaymentlistModel;

import java.util.ArrayList;

public class PaymentAdapter extends BaseAdapter {

	/**
	 * Shared across getView calls; it only refers to the holder of the row being bound.
	 */
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<PaymentlistModel> list;

	public MyAction paySubAction;

	public PaymentAdapter(Context context, ArrayList<PaymentlistModel> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_payment, null);
			holder = new ViewHolder();
			holder.tvpayTitle = (TextView) convertView.findViewById(R.id.tvpayTitle);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			holder.tvApart = (TextView) convertView.findViewById(R.id.tvApart);
			holder.btnPaysub = (Button) convertView.findViewById(R.id.btnPaysub);


			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PaymentlistModel paymentlistModel = list.get(position);
		if(paymentlistModel != null) {
			
			String DateTime = paymentlistModel.shouldPayTime;
			// Fills the {DateTime} placeholder in payment_title with shouldPayTime. For example, a
			// template "Due {DateTime}" with time T gives "Due T". String.replace throws
			// NullPointerException if shouldPayTime is null.
			String payTitleTips = context.getString(R.string.payment_title).replace("{DateTime}", DateTime);

			holder.tvpayTitle.setText(payTitleTips);

			// Status 1 selects payment_status0; every other value, including 0, selects
			// payment_status1.
			if(paymentlistModel.status == 1){
				holder.tvStatus.setText(context.getString(R.string.payment_status0));
			}else{
				holder.tvStatus.setText(context.getString(R.string.payment_status1));
			}


			// The currency unit string is prefixed to the string form of shouldPayMoney with no
			// number formatting.
			holder.tvAmount.setText(context.getString(R.string.dw_yuan) + paymentlistModel.shouldPayMoney);

			holder.tvApart.setText(paymentlistModel.spi_housenum);

			//支付
			holder.btnPaysub.setOnClickListener(new View.OnClickListener() {
				// Attached only for non-null models; the captured position is the row being bound.
				@Override
				public void onClick(View arg0) {
					if(paySubAction != null) {
						paySubAction.OnAction(position);
					}
				}
			});
			
		}

		return convertView;
	}

	static class ViewHolder {
		TextView tvpayTitle,tvStatus,tvAmount,tvApart;
		Button btnPaysub;
  }
}
