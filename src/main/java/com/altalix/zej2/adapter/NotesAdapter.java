/*
 * Binds message-board notes to list rows: avatar, author, formatted creation time, text, like and
 * comment counts, and an optional image grid. Taps leave the adapter two ways. The public MyAction
 * fields receive the row position for likes and comments. An OnListItemClickListener receives
 * image taps and touches on empty grid space. Every listener is created inside getView and
 * captures that row's position, so rebinding a recycled row replaces the previous row's handlers.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.NoteslistModel;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.CircleImageView;
import com.altalix.zej2.view.MyGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NotesAdapter extends BaseAdapter {

	/**
	 * Shared across getView calls; it only refers to the holder of the row currently being bound.
	 */
	ViewHolder holder = null;
	private Context context;
	private LayoutInflater mInflater;
	private ArrayList<NoteslistModel> list;
	/**
	 * Optional; while it is null, image taps and empty-grid touches are ignored.
	 */
	private OnListItemClickListener onListItemClickListener;

	/**
	 * Set by the owner; each receives the tapped row's position, and a null action ignores the
	 * tap.
	 */
	public MyAction commentAction;
	public MyAction thumbsAction;

	public NotesAdapter(Context context, ArrayList<NoteslistModel> list) {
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
		// The model must be non-null, because its fields are read without a check.
		final NoteslistModel noteslistModel = list.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_note, null);
			holder = new ViewHolder();
			holder.civHead = (CircleImageView) convertView.findViewById(R.id.civHead);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);

			holder.tvNumThumbs = (TextView) convertView.findViewById(R.id.tvNumThumbs);
			holder.tvNumComments = (TextView) convertView.findViewById(R.id.tvNumComments);

			holder.ivThumbsUp = (ImageView) convertView.findViewById(R.id.ivThumbsUp);
			holder.ivComment = (ImageView) convertView.findViewById(R.id.ivComment);
			holder.gvNotes = (MyGridView) convertView.findViewById(R.id.gvNotes);

			holder.llView = (LinearLayout) convertView.findViewById(R.id.llView);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		//头像
		String headurl = noteslistModel.userHeadImg;
		// 80 dp avatar, center-cropped to fill the square; head_default covers loading and
		// failure.
		Picasso.with(context)
				.load(headurl)
				.skipMemoryCache()
				.config(Bitmap.Config.RGB_565)
				.resize(UIHelper.dip2px(context, 80.0F), UIHelper.dip2px(context, 80.0F))
				.centerCrop()
				.placeholder(R.drawable.head_default)
				.error(R.drawable.head_default)
				.into(holder.civHead);
		//用户
		holder.tvName.setText(noteslistModel.uname);
		//发布日期
		String time = DateTimeHelper.getDateToString(noteslistModel.createdate);
		holder.tvTime.setText(time);

		//留言
		holder.tvContent.setText(noteslistModel.message);

		//点赞图标
		if(noteslistModel.myPush == 0){//0=未赞
			// myPush values other than 0 or 1 keep the icon from the recycled view.
			holder.ivThumbsUp.setImageResource(R.drawable.thumbs_up);
		}else if(noteslistModel.myPush == 1){//'1=已赞
			holder.ivThumbsUp.setImageResource(R.drawable.thumbs_up_check);
		}

		// Appending an empty string turns the count into text. Passing an int straight to setText
		// would be taken as a string resource id.
		holder.tvNumComments.setText(noteslistModel.commentNumber + "");
		//点赞数量
		holder.tvNumThumbs.setText(noteslistModel.pushUpNumber + "");

		//图片
		final ArrayList<String> images = noteslistModel.filePathArray;
		// A null or empty list hides the grid. A non-empty list gets a new grid adapter on every
		// bind.
		if (images != null) {
			if (images.size() == 0) {
				holder.gvNotes.setVisibility(View.GONE);
			} else {
				holder.gvNotes.setVisibility(View.VISIBLE);
				ImageShowGdieViewAdapter adapter = new ImageShowGdieViewAdapter(
						context, images);
				holder.gvNotes.setAdapter(adapter);
				holder.gvNotes.setOnItemClickListener(new OnPictureItemClickListener(images, position));
				// Touches on grid space outside any cell are reported as a touch on the row's
				// empty area. The callback returns true whether or not a listener is set.
				holder.gvNotes.setOnTouchInvalidPositionListener(new MyGridView.OnTouchInvalidPositionListener() {
					@Override
					public boolean onTouchInvalidPosition(int motionEvent) {
						if (onListItemClickListener != null) {
							onListItemClickListener.onEmptySpaceCilck(position);
						}
						return true;
					}
				});

			}
		} else {
			holder.gvNotes.setVisibility(View.GONE);
		}

		//点赞
		holder.ivThumbsUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				// Only a note not yet liked calls thumbsAction; any other myPush value shows the
				// have_thumbs toast instead.
				if(noteslistModel.myPush == 0){//0=未赞
					if(thumbsAction != null) {
						thumbsAction.OnAction(position);
					}
				}else{
					MyHelper.ShowToast(context, context.getString(R.string.have_thumbs));
				}
			}
		});
		//评论
		holder.ivComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				if(commentAction != null) {
					commentAction.OnAction(position);
				}
			}
		});

		return convertView;
	}

	/**
	 * 获取数据
	 */
	public ArrayList<NoteslistModel> getmList() {
		// Returns the same list instance the adapter reads from.
		return list;
	}

	/**
	 * 重新设置数据源
	 */
	public void setmList(ArrayList<NoteslistModel> mList) {
		// Replaces only the list reference; the list view redraws only after the caller calls
		// notifyDataSetChanged.
		this.list = mList;
	}

	/**
	 * Keeps the row's image URLs and the row's position, so a tap on a grid cell can report the
	 * cell index together with its row.
	 */
	private class OnPictureItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<String> imageUrls;
		private int parentPos;

		public OnPictureItemClickListener(ArrayList<String> imageUrl, int parentPos) {
			this.imageUrls = imageUrl;
			this.parentPos = parentPos;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
			if (onListItemClickListener != null) {
				onListItemClickListener.onImageItemClick(
						imageUrls, position, parentPos);
			}
		}
	}

	public void setOnListItemClickListener(
			OnListItemClickListener paramOnListItemClickListener) {
		this.onListItemClickListener = paramOnListItemClickListener;
	}

	/**
	 * onImageItemClick receives the URL list, then the tapped image index, then the row position.
	 */
	public static interface OnListItemClickListener {
		public abstract void onImageItemClick(List<?> paramList,
											  int paramInt1, int paramInt2);

		/**
		 * 列表列的空白 触摸事件
		 *
		 * @param parentPos
		 */
		public abstract void onEmptySpaceCilck(int parentPos);
	}

	static class ViewHolder {
		CircleImageView civHead;
		TextView tvTime, tvName, tvContent;
		TextView tvNumThumbs, tvNumComments;
		LinearLayout llView;
		MyGridView gvNotes;
		ImageView ivThumbsUp, ivComment;

	}
}
