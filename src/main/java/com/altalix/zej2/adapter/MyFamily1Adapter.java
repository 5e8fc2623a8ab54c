/*
 * Feeds family-member rows into a list, wrapping each inflated item_myfamily layout in a SlideView
 * so a row can slide aside to show a delete area. getView binds the name, phone, relation label
 * and avatar, and wires the delete area to delAction with the row position. The adapter is every
 * SlideView's slide listener and keeps the last view reported with status 2, so slide events from
 * one row can shrink another.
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
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.MyFamily1listModel;
import com.altalix.zej2.view.CircleImageView;
import com.altalix.zej2.view.SlideView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MyFamily1Adapter extends BaseAdapter implements SlideView.OnSlideListener{
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<MyFamily1listModel> list;

	private SlideView mLastSlideViewWithStatusOn;
	
	/**
	 * Assigned by the owner after construction; while it is null, a delete tap does nothing.
	 */
	public MyAction delAction;
	public MyFamily1Adapter(Context context, ArrayList<MyFamily1listModel> list) {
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
		
		// This method only ever returns SlideViews, so the cast holds for rows it created.
		SlideView slideView = (SlideView) convertView;
		ViewHolder holder;
		if (slideView == null) {
			View itemView = mInflater.inflate(R.layout.item_myfamily, null);
			slideView = new SlideView(context);
			slideView.setContentView(itemView);

			// The holder looks up child ids through the SlideView that wraps the item layout.
			holder = new ViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
		} else {
			holder = (ViewHolder) slideView.getTag();
		}

		MyFamily1listModel familylistModel = list.get(position);
		if(familylistModel != null) {
			
			// Every row except position 0 stores its current SlideView on the model and is shrunk
			// on each bind. Row 0 keeps whatever slide state its view already had.
			if (position != 0) {
				familylistModel.slideView = slideView;
				familylistModel.slideView.shrink();
			}
			
			holder.tvName.setText(familylistModel.tname);
			holder.tvPhone.setText(familylistModel.tphone);
			
			//relation ：0-本人；1-配偶；2其他
			if(familylistModel.relation == 0){//0-本人
				// A relation outside 0 to 2 sets no text, so the label keeps what the recycled
				// view last showed.
				holder.tvIdentify.setText(R.string.identify_1);
			}else if(familylistModel.relation == 1){//配偶
				holder.tvIdentify.setText(R.string.identify_2);
			}else if(familylistModel.relation == 2){//其他
				holder.tvIdentify.setText(R.string.identify_3);
			}
			
			// skipMemoryCache bypasses Picasso's memory cache, and RGB_565 stores 2 bytes per
			// pixel instead of 4. head_default shows while the avatar loads and if loading fails.
			String headurl = familylistModel.headurl;
			Picasso.with(context)
			.load(headurl)
			.skipMemoryCache()
			.config(Bitmap.Config.RGB_565)
			.placeholder(R.drawable.head_default)
			.error(R.drawable.head_default)
			.into(holder.civHead);
		}	
		
		//删除
		holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
			// A new listener is attached on every bind, so the captured position matches the row
			// now shown.
			@Override
			public void onClick(View v) {
				if(delAction != null) {
					delAction.OnAction(position);
				}
			}
		});
		
		return slideView;
	}
	
	// status 2: the view has been slid open; close the previously opened one
	@Override
	public void onSlide(View view, int status) {
		// On status 2 the field becomes the sliding view, so the next check is false and nothing
		// is shrunk by that event.
		if (status == 2) {
			mLastSlideViewWithStatusOn = (SlideView) view;
		}
		// On any other status, a previously recorded row that differs from the one sliding is
		// shrunk. The field is never cleared.
		if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
			mLastSlideViewWithStatusOn.shrink();
		}
	}

	private static class ViewHolder {
		TextView tvName,tvPhone,tvIdentify;
		CircleImageView civHead;
        public ViewGroup deleteHolder;

		ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tvName);
			tvPhone = (TextView) view.findViewById(R.id.tvPhone);
			tvIdentify = (TextView) view.findViewById(R.id.tvIdentify);
	        civHead=(CircleImageView) view.findViewById(R.id.civHead);
	        deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
      }
  }
}
