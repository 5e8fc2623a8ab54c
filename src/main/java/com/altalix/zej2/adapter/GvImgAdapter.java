/*
 * Shows a grid of picked images, each with its upload state, followed by an add tile, and reports
 * taps on images and retry strips through the two MyAction callbacks. getCount adds one cell for
 * the add tile unless imglist already holds qulaity_maxNum items, while getView treats the cell at
 * Bimp.tempSelectBitmap.size() as the add tile. Binding also writes upload progress into the
 * shared Constants.Image_State flag. Deleting an entry and loading() both change the shared
 * counter Bimp.max, and loading() refreshes the grid through handler messages.
 */
package com.altalix.zej2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.picutil.Bimp;
import com.altalix.zej2.picutil.ImageItem;
import com.altalix.zej2.picutil.PublicWay;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.FillProgressBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GvImgAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private int selectedPosition = -1;
	private Context context;
	private ArrayList<ImageItem> imglist;
	private int columnsNum;

	/**
	 * Each callback receives the cell position. A null callback means the click is ignored.
	 */
	public MyAction reupdAction, imgClickAction;

	private boolean shape;

	public boolean isShape() {
		return shape;
	}

	public void setShape(boolean shape) {
		this.shape = shape;
	}

	public void update() {
		loading();
	}

	public GvImgAdapter(Context context, ArrayList<ImageItem> imglist,
						int columnsNum) {
		this.context = context;
		this.imglist = imglist;
		this.columnsNum = columnsNum;
		inflater = LayoutInflater.from(context);
	}
	private int qulaity_maxNum = PublicWay.NOTES_MAX_NUM9;
	public int getCount() {
		// With three images this returns 4, the extra cell being the add tile. Once imglist
		// reaches qulaity_maxNum, the add cell is dropped.
		return (imglist.size() == qulaity_maxNum ? qulaity_maxNum : imglist.size() + 1);
	}

	public Object getItem(int arg0) {

		return null;
	}

	public long getItemId(int arg0) {

		return 0;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_picalbum, parent,
					false);
			holder = new ViewHolder();
			holder.tvCover = (TextView) convertView.findViewById(R.id.tvCover);
			holder.flView = (FrameLayout) convertView.findViewById(R.id.flView);
			holder.image = (ImageView) convertView
					.findViewById(R.id.item_grida_image);
			holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);		
			holder.progressBar = (FillProgressBar) convertView
					.findViewById(R.id.progressBar);
			holder.llReupd = (LinearLayout) convertView.findViewById(R.id.llReupd);
			convertView.setTag(holder);
		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		// The cast requires an Activity context. Each cell is an eWidth square: a 1080 px screen,
		// a 55 dp margin of 165 px and 4 columns give (1080 - 165) / 4 = 228 px after integer
		// division.
		int screenWidth = UIHelper.getScreenWidth((Activity) context);
		int dis = UIHelper.dip2px(context, 55);
		int eWidth = (screenWidth - dis) / columnsNum;
		ViewGroup.MarginLayoutParams margin9 = new ViewGroup.MarginLayoutParams(
				holder.flView.getLayoutParams());
		margin9.setMargins(0, 0, 0, 0);
		FrameLayout.LayoutParams layoutParams9 = new FrameLayout.LayoutParams(margin9);
		layoutParams9.height = eWidth;
		layoutParams9.width = eWidth;
		holder.flView.setLayoutParams(layoutParams9);
		// 末尾的添加图
		if (position == Bimp.tempSelectBitmap.size()) {
			// The add tile hides every overlay, since a recycled cell may still show the delete,
			// retry, cover or progress views of an image.
			holder.ivDelete.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.GONE);
			holder.llReupd.setVisibility(View.GONE);
			holder.tvCover.setVisibility(View.GONE);			
			// 复用的格子可能还有图片在加载
			Picasso.with(context).cancelRequest(holder.image);
			holder.image.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.picadd_icon));
			if (position == qulaity_maxNum) {
				holder.image.setVisibility(View.GONE);
			}
		} 
		else {
			ImageItem imageItem = imglist.get(position);
			if (imageItem != null) {
				holder.tvCover.setVisibility(View.GONE);
				// States 0, 2 and 3 allow deletion, and state 3 also shows the retry strip. States
				// 0, 1 and 3 set Constants.Image_State to 1. State 2 sets it to 0 only when
				// allUploaded finds every non-null entry in state 2.
				switch (imageItem.state) {
				case 0:
					holder.ivDelete.setVisibility(View.VISIBLE);
					holder.llReupd.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(imageItem.progressValue);
					Log.e("TAG", "图片上传前");
					Constants.Image_State = 1;// 正在上传图片
					break;
				case 1:
					holder.ivDelete.setVisibility(View.GONE);
					holder.llReupd.setVisibility(View.GONE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(imageItem.progressValue);				
					Log.e("TAG", "图片上传中");
					Constants.Image_State = 1;// 正在上传图片
					break;
				case 2:
					holder.ivDelete.setVisibility(View.VISIBLE);
					holder.llReupd.setVisibility(View.GONE);
					holder.progressBar.setProgress(imageItem.progressValue);				
					Log.e("TAG", "图片上传后");
					Constants.Image_State = allUploaded() ? 0 : 1;// 图片上传后
					break;
				case 3:
					holder.ivDelete.setVisibility(View.VISIBLE);
					holder.llReupd.setVisibility(View.VISIBLE);
					holder.progressBar.setVisibility(View.VISIBLE);
					holder.progressBar.setProgress(1.0F);		
					Log.e("TAG", "图片上传失败");
					Constants.Image_State = 1;
					break;
				}
				String fileurl = imglist.get(position).getFileurl();
				Bitmap bitmap = imglist.get(position).getBitmap();
				// A bitmap already in memory wins, and the pending Picasso request is cancelled so
				// it cannot replace that bitmap later. Otherwise the image loads from fileurl, is
				// decoded at eWidth square and is kept out of Picasso's memory cache.
				if (bitmap != null) {
					Picasso.with(context).cancelRequest(holder.image);
					holder.image.setImageBitmap(bitmap);
				} else {
					Picasso.with(context).load(fileurl)
							// 不缓存文件
							.skipMemoryCache()
							.memoryPolicy(MemoryPolicy.NO_CACHE,
									MemoryPolicy.NO_STORE)
							// 解码格式
							.config(Bitmap.Config.RGB_565)
							// 填充
							.resize(eWidth, eWidth)
							.centerCrop()
							// 占位图
							.placeholder(R.drawable.ad_loadimgerror)
							// 指定错误图
							.error(R.drawable.ad_loadimgerror)
							// 显示的ImageView
							.into(holder.image);
				}
			}
		}
		
		// Listeners are re-attached on every bind so that a recycled cell reports its current
		// position.
		final int pos = position;
		holder.image.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				if (imgClickAction != null) {
					imgClickAction.OnAction(pos);
				}
			}
		});
		holder.llReupd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (reupdAction != null) {
					reupdAction.OnAction(pos);
				}
			}
		});
		holder.ivDelete.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Removes the entry, lowers the shared Bimp.max with it, and redraws the grid.
				imglist.remove(pos);
				Bimp.max--;
				notifyDataSetChanged();
			}
		});
		
		return convertView;
	}

	/**
	 * Null entries are skipped, and an empty list counts as all uploaded.
	 */
	private boolean allUploaded() {
		for (ImageItem item : imglist) {
			if (item != null && item.state != 2) {
				return false;
			}
		}
		return true;
	}

	public class ViewHolder {
		public TextView tvCover;
		public ImageView image, ivDelete;
		public FillProgressBar progressBar;
		public FrameLayout flView;
		private LinearLayout llReupd;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter, so
	 * notifyDataSetChanged runs on that thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Raises Bimp.max one step at a time until it reaches imglist.size(), posting a refresh after
	 * each step and once more at the end. With max 2 and four images it posts three messages, and
	 * if max already reaches the size it posts one.
	 */
	public void loading() {
		new Thread(new Runnable() {
			public void run() {
				while (true) {
					if (Bimp.max >= imglist.size()) {
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
						break;
					} else {
						Bimp.max += 1;
						Message message = new Message();
						message.what = 1;
						handler.sendMessage(message);
					}
				}
			}
		}).start();
	}
}
