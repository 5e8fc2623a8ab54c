/*
 * Lists interactions on the user's own posts as reusable rows. postType, fixed at construction,
 * chooses the wording: 0 for likes, anything else for comments that quote the comment text. Each
 * row shows the sender's avatar loaded by Picasso, the formatted time and a "{content}" hint
 * filled with the original post message. Rows are recycled through a ViewHolder kept in the row
 * tag and in the shared holder field.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.MyThumbuplistModel;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.UIHelper;
import com.altalix.zej2.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlertMsgPostAdapter extends BaseAdapter {
    /**
     * Applies to every row, so one adapter instance shows only likes or only comments.
     */
    private int postType;//消息类型  0:点赞；1:评论
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<MyThumbuplistModel> list;
    ViewHolder holder = null;

    public AlertMsgPostAdapter(Context context, ArrayList<MyThumbuplistModel> list,int postType) {
        this.context = context;
        this.list = list;
        this.postType=postType;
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
            convertView = mInflater.inflate(R.layout.item_alertmsgpost, null);
            holder = new ViewHolder();
            holder.civHead = (CircleImageView) convertView.findViewById(R.id.civHead);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvMyPost= (TextView) convertView.findViewById(R.id.tvMyPost);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item skips all binding and the row is returned as inflated or recycled.
        MyThumbuplistModel thumbuplistModel = list.get(position);
        if(thumbuplistModel!=null){
            if(postType==0){
                // For a like, the text is the sender name followed by the thumbup_mypost string. A
                // comment appends the comment body after comment_mypost.
                String content=thumbuplistModel.uname+context.getString(R.string.thumbup_mypost);
                holder.tvContent.setText(content);
            }else{
                String content=thumbuplistModel.uname+context.getString(R.string.comment_mypost)+thumbuplistModel.userComment;
                holder.tvContent.setText(content);
            }

            // Avatar loading skips Picasso's memory cache and decodes as RGB_565. The image is
            // scaled to fit inside a 320dp square. head_default shows while loading and if loading
            // fails.
            Picasso.with(context)
                    .load(thumbuplistModel.headurl)
                    .skipMemoryCache()
                    .config(Bitmap.Config.RGB_565)
                    .resize(UIHelper.dip2px(context,320), UIHelper.dip2px(context,320))
                    .centerInside()
                    .placeholder(R.drawable.head_default)
                    .error(R.drawable.head_default)
                    .into(holder.civHead);

            String time= DateTimeHelper.getDateToString(thumbuplistModel.pushUpCreateDate);
            holder.tvTime.setText(time);

            // The first "{content}" in mypost_hint is replaced by the post message so the row
            // quotes the post that drew the interaction.
            String tips=context.getString(R.string.mypost_hint);
            tips=tips.replace("{content}", thumbuplistModel.message);
            holder.tvMyPost.setText(tips);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView civHead;
        TextView tvContent;
        TextView tvTime;
        TextView tvMyPost;
        LinearLayout llComment;
    }
}
