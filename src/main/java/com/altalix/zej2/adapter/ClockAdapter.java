/*
 * Backs a grid of lock devices for one-tap opening. A row with dataType 1 shows two names built
 * from lockType and cmType, and its open icon calls openAction with the row position. A "default"
 * label marks the row whose position matches the "position" key in the "position"
 * SharedPreferences file, but only while its "status" key is 1. The constructor registers a
 * receiver for the bluetooth-opened action; on that broadcast, a Handler bound to the constructing
 * thread's looper calls openAction with position 0. openAction must be set before any tap or
 * broadcast, and the owner must call unregBroadcast to remove the receiver.
 */
package com.altalix.zej2.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.util.Constants;

import java.util.ArrayList;

public class ClockAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<GetDevListModel> list;
    ViewHolder holder = null;

    public ClockAdapter(Context context, ArrayList<GetDevListModel> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
        // Registering in the constructor means each new adapter adds its own receiver, which stays
        // registered until unregBroadcast is called.
        regBroadcasr();
    }

    @Override
    public int getCount() {
        Log.e("TAG", "GridView list.size()=" + list.size());
        // Every count query also writes the size into the static Constants.GridViewListSize, so
        // that value tracks the last time the grid asked for its count.
        Constants.GridViewListSize = list.size();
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
            convertView = mInflater.inflate(R.layout.item_clocklist, null);
            holder = new ViewHolder();
            holder.ivOpen = (ImageView) convertView
                    .findViewById(R.id.ivOpen);
            holder.tvName1 = (TextView) convertView
                    .findViewById(R.id.tvName1);
            holder.tvName2 = (TextView) convertView
                    .findViewById(R.id.tvName2);
            holder.mline = (ImageView) convertView.findViewById(R.id.mline);
            holder.fline = (ImageView) convertView.findViewById(R.id.fline);
            holder.clocklist_LinearLayout = (LinearLayout) convertView.findViewById(R.id.clocklist_LinearLayout);
            holder.default_status = (TextView) convertView.findViewById(R.id.default_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Preferences are read on every bind. Both keys default to 0, so with nothing stored, no
        // row shows the default label because status must be 1.
        SharedPreferences sp = context.getSharedPreferences("position", Context.MODE_PRIVATE);
        int position1 = sp.getInt("position", 0);
        int stauts = sp.getInt("status", 0);
        Log.i("TAG", "stauts" + sp.getInt("status", 0));
        if (position == position1 && stauts == 1) { /** 默认智能锁状态是1的情况下 所在的position显示默认字眼 */
            holder.default_status.setVisibility(View.VISIBLE);
        } else {
            holder.default_status.setVisibility(View.GONE);
        }

        if (position == list.size() - 1) {
        }

        final GetDevListModel devListModel = list.get(position);
        // Null entries or other dataType values skip binding, so such a row keeps the recycled
        // view's names and click listener.
        if (devListModel != null && devListModel.dataType == 1) {
            String name1 = "";
            String name2 = "";
            // With lockType 1 and cmType 1, smCname "A", buildingName "3" and unitName "2" give
            // name1 "A 3栋2单元" and name2 is lockName. With lockType 0, name1 is smCname and name2
            // is name.
            if (devListModel.lockType == 1) {
                if (devListModel.cmType == 0) {
                    name1 = devListModel.smCname;
                } else if (devListModel.cmType == 1) {
                    name1 = devListModel.smCname + " " + devListModel.buildingName + "栋" + devListModel.unitName + "单元";
                }
                name2 = devListModel.lockName;
            } else if (devListModel.lockType == 0) {
                name1 = devListModel.smCname;
                name2 = devListModel.name;
            }

            holder.tvName1.setText(name1);
            holder.tvName2.setText(name2);

            // Rebound on each call so the captured position matches the row currently shown.
            holder.ivOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openAction.OnAction(position);
                }
            });
        }
        return convertView;
    }

    static class ViewHolder {
        ImageView ivOpen;
        ImageView mline, fline;
        TextView tvName1, tvName2, default_status;
        LinearLayout clocklist_LinearLayout;
    }

    public MyAction openAction;

    private void regBroadcasr() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.altalix.elvt.bluetil.openfirst"); // 手机蓝牙打开广播
        context.registerReceiver(bluetoothupdate, filter);
    }

    /** Called by the owner when it replaces this adapter or is destroyed. */
    public void unregBroadcast() {
        // unregisterReceiver throws IllegalArgumentException if the receiver is not registered, so
        // this must be called exactly once per adapter.
        context.unregisterReceiver(bluetoothupdate);
    }

    private BroadcastReceiver bluetoothupdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.altalix.elvt.bluetil.openfirst")) {
                // The open request is routed through mHandler rather than calling openAction
                // directly from the receiver.
                mHandler.sendEmptyMessage(1);
            }
        }
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The broadcast always opens position 0, the first device, regardless of which
                    // row carries the default label.
                    openAction.OnAction(0);
                    break;
                default:
                    break;
            }
        }
    };

}
