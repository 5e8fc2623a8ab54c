/*
 * Binds family-member models to plain list rows showing name, phone, a relation label and a round
 * avatar, with no slide or delete behaviour. getView inflates item_myfamily only for new rows,
 * caches the child views in a ViewHolder on the row tag, and rebinds text and image on every call.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.MyFamilylistModel;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyFamilyAdapter extends BaseAdapter {
	/**
	 * Shared across calls and reassigned in each getView, so it only refers to the holder of the
	 * row currently being bound.
	 */
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<MyFamilylistModel> list;
	public MyFamilyAdapter(Context context, ArrayList<MyFamilylistModel> list) {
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
			// With a null parent, the root's layout_ attributes are not resolved against the list.
			convertView = mInflater.inflate(R.layout.item_myfamily, null);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			holder.tvIdentify = (TextView) convertView.findViewById(R.id.tvIdentify);
	        holder.civHead=(CircleImageView) convertView.findViewById(R.id.civHead);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MyFamilylistModel familylistModel = list.get(position);
		if(familylistModel != null) {
			holder.tvName.setText(familylistModel.tname);
			holder.tvPhone.setText(familylistModel.tphone);
			
			//relation ：0-本人；1-配偶；2其他
			if(familylistModel.relation == 0){//0-本人
				// Relation values other than 0, 1 or 2 leave the label text from the view's
				// previous row.
				holder.tvIdentify.setText(R.string.identify_1);
			}else if(familylistModel.relation == 1){//配偶
				holder.tvIdentify.setText(R.string.identify_2);
			}else if(familylistModel.relation == 2){//其他
				holder.tvIdentify.setText(R.string.identify_3);
			}
			
			String headurl = familylistModel.headurl;
			// The avatar is decoded into a square whose side is 320 dp converted to pixels.
			// centerInside keeps the whole image inside that square, and head_default covers
			// loading and failure.
			Picasso.with(context)
			.load(headurl)
			.skipMemoryCache()
			.config(Bitmap.Config.RGB_565)
			.resize(UIHelper.dip2px(context, 320.0F), UIHelper.dip2px(context, 320.0F))
			.centerInside()
			.placeholder(R.drawable.head_default)
			.error(R.drawable.head_default)
			.into(holder.civHead);
		}	
		
		
		return convertView;
	}

	static class ViewHolder {
		TextView tvName,tvPhone,tvIdentify;
		CircleImageView civHead;
  }
}
