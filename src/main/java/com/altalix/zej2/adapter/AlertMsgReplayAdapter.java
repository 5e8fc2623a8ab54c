/*
 * Binds the reply history of an alert message to reusable rows. An item with tag 0 shows a "no
 * interaction" panel. Tag 1 shows sender name, message, avatar and a shortened time. The avatar
 * falls back from a Picasso image, to the sender's first character on a green badge, to a default
 * image. Child views are cached in a ViewHolder stored in the row tag and in the shared holder
 * field.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.ReplayDetaillistModel;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.MyHelper;
import com.altalix.zej2.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AlertMsgReplayAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<ReplayDetaillistModel> list;
    ViewHolder holder = null;

    public AlertMsgReplayAdapter(Context context, ArrayList<ReplayDetaillistModel> list) {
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
        final ReplayDetaillistModel reModel = list.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_alertmsg_replay, null);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.cIvHead = (CircleImageView) convertView.findViewById(R.id.cIvHead);
            holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
            holder.tvHead = (TextView) convertView.findViewById(R.id.tvHead);
            holder.line= convertView.findViewById(R.id.line);
            holder.llNoMsg=(LinearLayout) convertView.findViewById(R.id.llNoMsg);
            holder.llMsg=(LinearLayout) convertView.findViewById(R.id.llMsg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (reModel != null) {
            // Only tags 0 and 1 switch panels; any other value leaves the recycled row's panels
            // unchanged.
            if(reModel.tag==0){//无互动
                holder.llNoMsg.setVisibility(View.VISIBLE);
                holder.llMsg.setVisibility(View.GONE);
            }else if(reModel.tag==1){//有互动
                holder.llNoMsg.setVisibility(View.GONE);
                holder.llMsg.setVisibility(View.VISIBLE);

                holder.tvName.setText(reModel.senduname);
                holder.tvMsg.setText(reModel.msg);
                String head=reModel.headurl;
                // The image view and the text badge are toggled together, so a recycled row never
                // shows both.
                if(!MyHelper.isEmptyStr(head)){
                    holder.tvHead.setVisibility(View.GONE);
                    holder.cIvHead.setVisibility(View.VISIBLE);
                    Picasso.with(context).load(head).into(holder.cIvHead);
                }else{
                    if(!MyHelper.isEmptyStr(reModel.senduname)){
                        holder.tvHead.setVisibility(View.VISIBLE);
                        holder.cIvHead.setVisibility(View.GONE);
                        holder.tvHead.setBackgroundResource(R.drawable.head_green);
                        // The badge shows only the first character of the sender name, e.g. "Li"
                        // becomes "L".
                        holder.tvHead.setText(reModel.senduname.substring(0,1));
                    }else{
                        holder.tvHead.setVisibility(View.GONE);
                        holder.cIvHead.setVisibility(View.VISIBLE);
                        // Cancelling any pending load stops an image requested earlier for this
                        // recycled view from replacing the default picture.
                        Picasso.with(context).cancelRequest(holder.cIvHead);
                        holder.cIvHead.setImageResource(R.drawable.head_default);
                    }
                }

                String time= DateTimeHelper.getDateToString(reModel.createdate);
                // Trimmed only when the string has 19 characters. For a value shaped like
                // yyyy-MM-dd HH:mm:ss, characters 5 to 15 keep MM-dd HH:mm. Any other length
                // leaves tvTime as it was.
                if(time.length()==19){
                    holder.tvTime.setText(time.substring(5,16));
                }
            }
        }
        return convertView;
    }

    static class ViewHolder {
        CircleImageView cIvHead;
        TextView tvName;
        TextView tvTime;
        TextView tvMsg;
        TextView tvHead;
        View line;
        LinearLayout llNoMsg;
        LinearLayout llMsg;
    }
}
