/*
 * Backs a comment list in which each entry is either a comment or, with tag 0, an empty-state
 * panel. For tag 1, Picasso loads userHeadImg into a circular image: the memory cache is skipped,
 * RGB_565 is used, the image is resized to 80dp square, and a default head serves as placeholder
 * and error image. The row also shows the user name, the createdate formatted by DateTimeHelper
 * and the message, and picks a divider by whether the row is last. The list is held by reference,
 * so the caller changes it and then calls notifyDataSetChanged.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.CommentlistModel;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CommemtsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<CommentlistModel> list;
    /**
     * Overwritten on each getView before use, so it holds no state between rows.
     */
    ViewHolder holder = null;

    public CommemtsAdapter(Context context, ArrayList<CommentlistModel> list) {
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
        // The model is fetched before the recycling branch; the lookup does not depend on the
        // view.
        final CommentlistModel commentlistModel = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_comments, null);
            holder = new ViewHolder();

            holder.civHead = (CircleImageView) convertView.findViewById(R.id.civHead);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.line = convertView.findViewById(R.id.line);
            holder.line2 = convertView.findViewById(R.id.line2);
            holder.llMsg = (LinearLayout) convertView.findViewById(R.id.llMsg);
            holder.llNoMsg = (LinearLayout) convertView.findViewById(R.id.llNoMsg);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Tag 1 shows the comment panel and 0 the empty panel; any other tag leaves the recycled
        // view's panels as they were.
        if (commentlistModel.tag == 1) {
            holder.llNoMsg.setVisibility(View.GONE);
            holder.llMsg.setVisibility(View.VISIBLE);

            /** 用户图标 */
            Picasso.with(context)
                    .load(commentlistModel.userHeadImg).skipMemoryCache()
                    .config(Bitmap.Config.RGB_565)
                    .resize(UIHelper.dip2px(context, 80), UIHelper.dip2px(context, 80))
                    .centerInside()
                    .placeholder(R.drawable.head_default)
                    .error(R.drawable.head_default).into(holder.civHead);

            /** 用户名 */
            holder.tvName.setText(commentlistModel.uname);
            /** 评论时间 */
            String time = DateTimeHelper.getDateToString(commentlistModel.createdate);
            holder.tvTime.setText(time);
            /** 评论内容 */
            holder.tvContent.setText(commentlistModel.message);

            // The last row shows line2 instead of line; with four comments, only position 3 does.
            // Both views are set because recycled views may hold either state.
            if (position == list.size() - 1) {
                holder.line.setVisibility(View.GONE);
                holder.line2.setVisibility(View.VISIBLE);

            } else {
                holder.line.setVisibility(View.VISIBLE);
                holder.line2.setVisibility(View.GONE);
            }

        } else if (commentlistModel.tag == 0) {
            // The comment views are not cleared here, but they sit inside llMsg, which is hidden,
            // so stale text from a recycled view is not visible.
            holder.llNoMsg.setVisibility(View.VISIBLE);
            holder.llMsg.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        CircleImageView civHead;
        TextView tvContent, tvReplay, tvTime;
        View line, line2;
        LinearLayout llNoMsg, llMsg;
    }

    public MyAction commentAction, itemAction, thumbsAction;


}
