/*
 * Binds album images into grid cells and mirrors the caller's selection list on each cell. An
 * image comes from the item's in-memory bitmap when present; otherwise Picasso decodes the file at
 * its image path. The selection list is only read here. The click listener receives the cell's
 * toggle, position and state, and is left to change the selection and the chooseBt visibility.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.altalix.zej2.R;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.util.UIHelper;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册图片网格。selectedDataList里的图片显示为选中（toggleButton选中，chooseBt可见）；
 * 点击格子时把toggleButton、位置、新的选中状态和chooseBt交给OnItemClickListener。
 */
public class PicAlbumGridViewAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<ImageItem> dataList;
	/**
	 * Held by reference, so items the caller adds or removes show up the next time cells are
	 * bound.
	 */
	private ArrayList<ImageItem> selectedDataList;
	private OnItemClickListener mOnItemClickListener;

	public PicAlbumGridViewAdapter(Context context, ArrayList<ImageItem> dataList,
			ArrayList<ImageItem> selectedDataList) {
		this.context = context;
		this.dataList = dataList;
		this.selectedDataList = selectedDataList;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_album_grid, parent, false);
			holder = new ViewHolder();
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggleButton);
			holder.chooseBt = (Button) convertView.findViewById(R.id.chooseBt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		ImageItem item = dataList.get(position);
		if (item.getBitmap() != null) {
			holder.ivImage.setImageBitmap(item.getBitmap());
		} else {
			// Files are decoded to a 100dp square with centre crop and RGB_565, which uses 2 bytes
			// per pixel instead of 4 for ARGB_8888. pic_null shows while loading and on failure.
			Picasso.with(context)
					.load(new File(item.getImagePath()))
					.config(Bitmap.Config.RGB_565)
					.resize(UIHelper.dip2px(context, 100), UIHelper.dip2px(context, 100))
					.centerCrop()
					.placeholder(R.drawable.pic_null)
					.error(R.drawable.pic_null)
					.into(holder.ivImage);
		}

		// Both branches set the state because a recycled cell still carries the checked state and
		// button visibility of the item it showed before. Membership depends on ImageItem's
		// equality.
		if (selectedDataList.contains(item)) {
			holder.toggleButton.setChecked(true);
			holder.chooseBt.setVisibility(View.VISIBLE);
		} else {
			holder.toggleButton.setChecked(false);
			holder.chooseBt.setVisibility(View.GONE);
		}

		// Set again on every bind so the captured position matches the item now in the cell.
		// Without a listener, taps only toggle the button.
		holder.toggleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(holder.toggleButton, position,
							holder.toggleButton.isChecked(), holder.chooseBt);
				}
			}
		});
		return convertView;
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnItemClickListener {
		void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
	}

	static class ViewHolder {
		ImageView ivImage;
		ToggleButton toggleButton;
		Button chooseBt;
	}
}
