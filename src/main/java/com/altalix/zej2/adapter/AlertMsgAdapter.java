/*
 * Binds each alert message to one reusable list row, filling its type label, detail text,
 * apartment line and a relative time. Tapping a row opens a follow-up screen for wtype 3, 4 and 9.
 * getView inflates a row only when Android offers none to reuse, and caches its child views in a
 * ViewHolder stored as the row's tag. It writes that holder into the adapter-wide holder field,
 * and setStatus then reads it. Relative times are measured against a clock string captured once in
 * the constructor.
 */
package com.altalix.zej2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.AlertMsgNoticeInFoActivity;
import com.altalix.zej2.activity.HPaymentActivity;
import com.altalix.zej2.models.AlertMsgList;
import com.altalix.zej2.util.DateTimeHelper;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

public class AlertMsgAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<AlertMsgList> list;
    /**
     * Shared across calls and reassigned at the start of every getView. Helpers such as setStatus
     * act on whichever row was bound last, so they must run inside getView after the assignment.
     */
    ViewHolder holder = null;
    /**
     * Read once, so "just now" and "N minutes ago" labels are measured from when the adapter was
     * built, not from when a row is drawn. A new adapter is needed to move this reference point.
     */
    private String curDateTime;

    public AlertMsgAdapter(Context context, ArrayList<AlertMsgList> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        curDateTime = DateTimeHelper.getMyCurrentDate();//获取当前系统日期时间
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
        // The row position doubles as the id, so ids are unique only within the current list
        // contents.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click listener created below can capture the item for this row.
        final AlertMsgList alertMsg = list.get(position);
        // A recycled row keeps the child views found when it was inflated, so findViewById runs
        // once per inflated row, not once per bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_alertmsg, null);
            holder = new ViewHolder();
            holder.tvType = (TextView) convertView.findViewById(R.id.tvType);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.tvDetail = (TextView) convertView.findViewById(R.id.tvDetail);
            holder.tvCommunity = (TextView) convertView.findViewById(R.id.tvCommunity);
            holder.tvMsgNum = (TextView) convertView.findViewById(R.id.tvMsgNum);
            holder.ivMsgstate = (ImageView) convertView.findViewById(R.id.ivMsgstate);
            holder.tvMsgstate = (TextView) convertView.findViewById(R.id.tvMsgstate);
            holder.llMsgStatus = (LinearLayout) convertView.findViewById(R.id.llMsgStatus);
            holder.llInfo = (LinearLayout) convertView.findViewById(R.id.llInfo);
            holder.ivRedPointM = (ImageView) convertView.findViewById(R.id.ivRedPointM);//ms留言小红点
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each wtype branch sets the label text, its colour, whether the status strip shows and
        // whether the info block is clickable. Types 3 and 4 get red text, a visible status strip
        // and an unread-count badge; types 0–2 and 5–8 hide the strip. Type 9 hides the strip but
        // stays clickable, because the listener below opens a payment screen for it.
        if (alertMsg.wtype == 2) {
            holder.tvType.setText(R.string.alert_wtype2);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.llMsgStatus.setVisibility(View.GONE);
            holder.llInfo.setClickable(false);
        } else if (alertMsg.wtype == 3) {//可留言
            holder.tvType.setText(R.string.alert_wtype3);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.alert_red));
            holder.llInfo.setClickable(true);//留言可点击
            holder.llMsgStatus.setVisibility(View.VISIBLE);
            // With msgcount 0 both the count and the red dot are hidden; with msgcount 3, for
            // example, both show and the count reads "(3)".
            if (alertMsg.msgcount == 0) {//ms有未读留言显示
                holder.tvMsgNum.setVisibility(View.GONE);
                holder.ivRedPointM.setVisibility(View.GONE);
            } else {
                holder.tvMsgNum.setVisibility(View.VISIBLE);
                holder.ivRedPointM.setVisibility(View.VISIBLE);
                holder.tvMsgNum.setText("("+alertMsg.msgcount+")");
            }
            final int taskstatus = alertMsg.taskstatus;//工单状态，0申报/待维修，1申报/维修中，2维修完成
            // This must follow the holder assignment, since setStatus writes through the holder
            // field.
            setStatus(taskstatus);
        } else if (alertMsg.wtype == 4) {//可留言
            holder.tvType.setText(R.string.alert_wtype4);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.alert_red));
            holder.llInfo.setClickable(true);//留言可点击
            holder.llMsgStatus.setVisibility(View.VISIBLE);
            if (alertMsg.msgcount == 0) {//ms有未读留言显示
                holder.tvMsgNum.setVisibility(View.GONE);
                holder.ivRedPointM.setVisibility(View.GONE);
            } else {
                holder.tvMsgNum.setVisibility(View.VISIBLE);
                holder.ivRedPointM.setVisibility(View.VISIBLE);
                holder.tvMsgNum.setText("("+alertMsg.msgcount+")");
            }
            final int taskstatus = alertMsg.taskstatus;//工单状态，0申报/待维修，1申报/维修中，2维修完成
            setStatus(taskstatus);
        } else if (alertMsg.wtype == 1) {
            holder.tvType.setText(R.string.alert_wtype1);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.llMsgStatus.setVisibility(View.GONE);
            holder.llInfo.setClickable(false);
        } else if (alertMsg.wtype == 0) {
            holder.tvType.setText(R.string.alert_wtype0);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.llMsgStatus.setVisibility(View.GONE);
            holder.llInfo.setClickable(false);
        } else if (alertMsg.wtype == 5) {
            holder.tvType.setText(R.string.alert_wtype5);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.llMsgStatus.setVisibility(View.GONE);
            holder.llInfo.setClickable(false);
        } else if (alertMsg.wtype == 6) {
            holder.tvType.setText(R.string.alert_wtype6);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.llMsgStatus.setVisibility(View.GONE);
            holder.llInfo.setClickable(false);
        } else if (alertMsg.wtype == 7) {
            holder.tvType.setText(R.string.alert_wtype7);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.llMsgStatus.setVisibility(View.GONE);
            holder.llInfo.setClickable(false);
        } else if (alertMsg.wtype == 8) {
            holder.tvType.setText(R.string.alert_wtype8);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.llMsgStatus.setVisibility(View.GONE);
            holder.llInfo.setClickable(false);
        } else if (alertMsg.wtype == 9) {
            holder.tvType.setText(R.string.alert_wtype9);
            holder.tvType.setTextColor(context.getResources().getColor(R.color.main_text));
            holder.llMsgStatus.setVisibility(View.GONE);
            holder.llInfo.setClickable(true);
        }

        holder.tvDetail.setText(alertMsg.eqactionname);
        // etype 1 hides the apartment line. etype 2, or wtype 8 or 9, shows it. It shows the
        // alertmsg_community template with "{content}" replaced by apartmentnumber, or a fallback
        // string when that is empty.
        if (alertMsg.etype == 1) {
            holder.tvCommunity.setVisibility(View.GONE);
        } else if (alertMsg.etype == 2 || alertMsg.wtype == 8||alertMsg.wtype == 9) {
            holder.tvCommunity.setVisibility(View.VISIBLE);
            String community = alertMsg.apartmentnumber;
            if (!MyHelper.isEmptyStr(community)) {
                String tips = context.getString(R.string.alertmsg_community).replace("{content}", community);
                holder.tvCommunity.setText(tips);
            } else {
                holder.tvCommunity.setText(R.string.alertmsg_community_null);
            }
        }
        // ":00" is appended to the hour field before both strings go to getTimeDif.
        String posDateTime = alertMsg.dateyear + " " + alertMsg.datehour + ":00";
        int[] timeDiff = DateTimeHelper.getTimeDif(posDateTime, curDateTime);
        // Index 0 chooses the format. At 0, index 1 is checked next, then index 2. For example,
        // {0,0,0} gives just_now, {0,0,5} gives "5" plus minute_before, and {0,3,x} gives "3" plus
        // hour_brfore. Values 1 and 2 prefix datehour with the yesterday and yesterday2 strings.
        // Anything else shows dateyear and datehour as stored.
        if (timeDiff[0] == 0) {
            if (timeDiff[1] == 0) {
                if (timeDiff[2] == 0) {
                    holder.tvTime.setText(context.getString(R.string.just_now));//刚刚
                } else {
                    holder.tvTime.setText(timeDiff[2] + context.getString(R.string.minute_before));
                }
            } else {
                holder.tvTime.setText(timeDiff[1] + context.getString(R.string.hour_brfore));
            }
        } else if (timeDiff[0] == 1) {
            holder.tvTime.setText(context.getString(R.string.yesterday) + alertMsg.datehour);
        } else if (timeDiff[0] == 2) {
            holder.tvTime.setText(context.getString(R.string.yesterday2) + alertMsg.datehour);
        } else {
            holder.tvTime.setText(alertMsg.dateyear + " " + alertMsg.datehour);
        }


        // A new listener is set on every bind, so a recycled row always acts on its current item,
        // not on the one it first showed.
        holder.llInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (alertMsg.wtype == 3 || alertMsg.wtype == 4) {
                    // Clearing the count on the list item itself means the badge is gone the next
                    // time this row is bound.
                    alertMsg.msgcount = 0;
                    intent.setClass(context, AlertMsgNoticeInFoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("ALERTMSGDETAIL", alertMsg);
                    // The context must be an Activity for this cast to succeed. Request code 1
                    // returns the result to that Activity's onActivityResult.
                    intent.putExtras(bundle);
                    ((Activity) context).startActivityForResult(intent, 1);
                }else if(alertMsg.wtype == 9){
                    intent.setClass(context, HPaymentActivity.class);
                    // Fpage tells HPaymentActivity which screen launched it. chid and
                    // apartmentnumber are passed as separate extras, not as the whole item.
                    intent.putExtra("Fpage", "AlertMsgNoticeActivity");
                    intent.putExtra("chid",alertMsg.chid);
                    intent.putExtra("apartmentnumber",alertMsg.apartmentnumber);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Maps taskstatus to a status text and icon. 0 and 1 share the "dealing" icon with different
     * texts, and 2 uses the "dealt" icon. Any other value leaves the text and icon as they were.
     */
    private void setStatus(int taskstatus) {
        switch (taskstatus) {
            case 0:
                holder.tvMsgstate.setText(R.string.alertmsg_dealing);
                holder.ivMsgstate.setImageResource(R.drawable.alertmsg_dealing);
                break;
            case 1:
                holder.tvMsgstate.setText(R.string.alertmsg_isdealing);
                holder.ivMsgstate.setImageResource(R.drawable.alertmsg_dealing);
                break;
            case 2:
                holder.tvMsgstate.setText(R.string.alertmsg_dealed);
                holder.ivMsgstate.setImageResource(R.drawable.alertmsg_dealed);
                break;
            default:
                break;
        }
    }

    /**
     * Holds the child views of one inflated row so rebinding skips view lookups.
     */
    static class ViewHolder {
        TextView tvType;
        TextView tvTime;
        TextView tvDetail;
        TextView tvCommunity;
        TextView tvMsgNum;
        ImageView ivMsgstate;
        TextView tvMsgstate;
        LinearLayout llMsgStatus;
        LinearLayout llInfo;
        ImageView ivRedPointM;//ms留言小红点
    }
}
