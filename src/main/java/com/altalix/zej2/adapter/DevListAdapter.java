/*
 * Turns a list of device models into rows of a ListView and reuses each inflated row through a
 * ViewHolder stored in its tag. getView chooses the icon from etype and the admin flag. It then
 * sets the name, hint, status line and which of two action buttons shows, based on fstatus.
 * setStatus fills the online/offline text for the row being bound by reading the shared holder
 * field. Button clicks first check the network and then either call one of the public MyAction
 * callbacks set by the owner or show a toast. The open icon clears two static Constants fields
 * before starting HOpendoorActivity.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.devActivity.HOpendoorActivity;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

public class DevListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<GetDevListModel> list;
    /**
     * Callbacks are assigned by the owner after construction. Each click handler checks for null,
     * so an unset callback means the click does nothing. receiveLockAction is called with the
     * row's eid, 1 and null.
     */
    public MyAction receiveLockAction;
    public MyAction recAdminAction;
    public MyAction recAdminAloneAction;

    /**
     * getView reassigns this on every call, and setStatus reads it instead of taking a holder.
     * setStatus therefore only works when called from getView after the holder for that same row
     * has been set.
     */
    ViewHolder holder = null;

    /**
     * Leaves context, list and inflater unset; only the two-argument constructor fills them.
     */
    public DevListAdapter() {
    }

    /**
     * The list is kept by reference, so the caller's later changes to it are what getCount and
     * getView see.
     */
    public DevListAdapter(Context context, ArrayList<GetDevListModel> list) {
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
        // The row id is just the position.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the ListView has none to recycle. Its child views are looked
        // up once and cached in the holder tag, so a recycled row skips findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_devlist, null);
            holder = new ViewHolder();
            holder.ivOpen2 = (ImageView) convertView.findViewById(R.id.ivOpen2);
            holder.ivRow = (ImageView) convertView.findViewById(R.id.ivRow);
            holder.rlItem = (RelativeLayout) convertView.findViewById(R.id.rlItem);
            holder.ivDevIcon = (ImageView) convertView.findViewById(R.id.ivDevIcon);
            holder.tvDevName = (TextView) convertView.findViewById(R.id.tvDevName);
            holder.tvRecHint = (TextView) convertView.findViewById(R.id.tvRecHint);
            holder.tvDevState = (TextView) convertView.findViewById(R.id.tvDevState);
            holder.llStatus = (LinearLayout) convertView.findViewById(R.id.llStatus);
            holder.btnRec = (Button) convertView.findViewById(R.id.btnRec);
            holder.btnRecAdmin = (Button) convertView.findViewById(R.id.btnRecAdmin);
            holder.mline = (ImageView) convertView.findViewById(R.id.mline);
            holder.fline = (ImageView) convertView.findViewById(R.id.fline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only the last row shows fline instead of mline. For example, with 3 items, position 2
        // gets fline and positions 0 and 1 get mline. Both lines are set every time because a
        // recycled row may carry the other setting.
        if (position == list.size() - 1) {
            holder.mline.setVisibility(View.GONE);
            holder.fline.setVisibility(View.VISIBLE);
        } else {
            holder.mline.setVisibility(View.VISIBLE);
            holder.fline.setVisibility(View.GONE);
        }

        // etype 1 gets the control icon and a plain name. etype 2 gets an icon chosen by isadmin,
        // which must be non-null here because equals is called on it. Any other etype leaves the
        // icon from whatever item last used this row.
        if (list.get(position).etype == 1) {
            holder.ivDevIcon.setImageResource(R.drawable.control_icon);
            holder.tvDevName.setText(list.get(position).ename);
            holder.tvRecHint.setVisibility(View.GONE);
        } else if (list.get(position).etype == 2) {
            // 蓝牙锁
            if (list.get(position).isadmin.equals(Constants.isAdmin)) {
                // 管理员
                holder.ivDevIcon.setImageResource(R.drawable.lock_item_icon);

            } else if (list.get(position).isadmin.equals(Constants.isNotAdmin)) {
                holder.ivDevIcon.setImageResource(R.drawable.bt_key_icon);
            }

            if (list.get(position).isadmin.equals(Constants.isAdmin)) {
                // 判断管理员是否为独立设备
                if (list.get(position).standalone == 0) {
                    // 不是独立设备
                    int new_list = list.get(position).new_list;

                    int new_btkey = list.get(position).new_btkey;
                    int new_cmdkey = list.get(position).new_cmdkey;
                    int new_empower = list.get(position).new_empower;
                    if (new_list != 1 && new_btkey != 1 && new_cmdkey != 1 && new_empower != 1
                            || list.get(position).fstatus == Constants.GETLOCK_FSTATUS0) {
                    }
                } else {
                    // 独立设备
                    int new_cmdkey = list.get(position).new_cmdkey;
                    int new_empower = list.get(position).new_empower;
                    int new_finger = list.get(position).new_finger;
                    if (new_cmdkey != 1 && new_empower != 1 && new_finger != 1
                            || list.get(position).fstatus == Constants.GETLOCK_FSTATUS0) {
                    }

                }

            } else if (list.get(position).isadmin.equals(Constants.isNotAdmin)) {
                // 蓝牙钥匙
                //不是管理员
            }
        }

        // Both buttons are hidden first so a recycled row does not keep a button from its previous
        // item. Only the FSTATUS5 branch below turns one back on.
        holder.btnRec.setVisibility(View.GONE);
        holder.btnRecAdmin.setVisibility(View.GONE);
        // 独立待激活
        if (list.get(position).fstatus == Constants.GETLOCK_FSTATUS5) {
            // In this state the status line is hidden and the name is wrapped in quotes with a
            // suffix string. Admins get the hint and btnRecAdmin. Non-admins get the key icon,
            // their own hint and btnRec.
            holder.llStatus.setVisibility(View.GONE);
            if (list.get(position).isadmin.equals(Constants.isAdmin)) {
                holder.tvDevName.setText("“" + list.get(position).ename + "”" + context.getString(R.string.com_empower));
                holder.tvRecHint.setVisibility(View.VISIBLE);
                holder.tvRecHint.setText(R.string.com_empower_hint);
                holder.btnRecAdmin.setVisibility(View.VISIBLE);
            } else if (list.get(position).isadmin.equals(Constants.isNotAdmin)) {
                holder.ivDevIcon.setImageResource(R.drawable.bt_key_icon);
                holder.tvDevName.setText("“" + list.get(position).ename + "”" + context.getString(R.string.com_btkey));
                holder.tvRecHint.setVisibility(View.VISIBLE);
                holder.tvRecHint.setText(R.string.com_btkey_hint);
                holder.btnRec.setVisibility(View.VISIBLE);
            }
        }

        // Every branch of this chain writes the plain name again, replacing the quoted form, and
        // shows the status line. Only FSTATUS0 on a non-standalone device calls setStatus. A
        // standalone device in FSTATUS0 hides the state text instead.
        if (list.get(position).fstatus == Constants.GETLOCK_FSTATUS2) {
            //未生效
            holder.tvDevName.setText(list.get(position).ename);
            holder.tvRecHint.setVisibility(View.GONE);
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.btnRec.setVisibility(View.GONE);
            holder.tvDevState.setVisibility(View.VISIBLE);
            holder.tvDevState.setText(context.getString(R.string.not_effective));

        } else if (list.get(position).fstatus == Constants.GETLOCK_FSTATUS0) {
            //正常
            holder.tvDevName.setText(list.get(position).ename);
            holder.tvRecHint.setVisibility(View.GONE);
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.btnRec.setVisibility(View.GONE);
            if (list.get(position).standalone == 0) {
                // 不是独立设备
                holder.tvDevState.setVisibility(View.VISIBLE);
                setStatus(position);
            } else {
                // 独立设备
                holder.tvDevState.setVisibility(View.GONE);
            }
        } else if (list.get(position).fstatus == Constants.GETLOCK_FSTATUS1) {
            //已失效
            holder.tvDevName.setText(list.get(position).ename);
            holder.tvRecHint.setVisibility(View.GONE);
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.btnRec.setVisibility(View.GONE);
            holder.tvDevState.setVisibility(View.VISIBLE);
            holder.tvDevState.setText(context.getString(R.string.btkey_statu1));
        } else if (list.get(position).fstatus == Constants.GETLOCK_FSTATUS3) {
            holder.tvDevName.setText(list.get(position).ename);
            holder.tvRecHint.setVisibility(View.GONE);
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.btnRec.setVisibility(View.GONE);
            holder.tvDevState.setVisibility(View.VISIBLE);
            holder.tvDevState.setText(context.getString(R.string.btkey_statu3));
        } else if (list.get(position).fstatus == Constants.GETLOCK_FSTATUS4) {
            //已取消
            holder.tvDevName.setText(list.get(position).ename);
            holder.tvRecHint.setVisibility(View.GONE);
            holder.llStatus.setVisibility(View.VISIBLE);
            holder.btnRec.setVisibility(View.GONE);
            holder.tvDevState.setVisibility(View.VISIBLE);
            holder.tvDevState.setText(context.getString(R.string.btkey_statu4));
        }

        // Listeners are attached again on every bind so that the captured final position matches
        // the item the recycled row now shows.
        holder.btnRec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no network only a toast is shown and the callback is not called.
                if (NetworkStatusHelper.IsNetworkAvailable(context)) {
                    if (receiveLockAction != null) {
                        receiveLockAction.OnAction(list.get(position).eid, 1, null);
                    }
                } else {
                    MyHelper.ShowToast(context, context.getString(R.string.check_network));
                }
            }
        });

        holder.ivOpen2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both static flags are reset before the activity starts, so it begins without
                // leftover values from an earlier open.
                Constants.DOOPENLOCK_ONLYCLOCK = false;
                Constants.DOOPENLOCK_ONLYCLOCKQR = "";
                MyHelper.showActivity(HOpendoorActivity.class, true);

            }
        });

        holder.btnRecAdmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkStatusHelper.IsNetworkAvailable(context)) {
                    // 保存eid
                    SPHelper.putString(context, Constants.EID, list.get(position).eid);
                    if (list.get(position).standalone == 0) {
                        if (recAdminAction != null) {
                            recAdminAction.OnAction();
                        }
                    } else {
                        if (recAdminAloneAction != null) {
                            recAdminAloneAction.OnAction(list.get(position).qrcode);
                        }
                    }
                } else {
                    MyHelper.ShowToast(context, context.getString(R.string.check_network));
                }
            }
        });

        return convertView;
    }

    /**
     * eonline 0 shows green online text and 1 shows offline text in assist_text color. Any other
     * value leaves the text and color from whatever item last used this row.
     */
    private void setStatus(int position) {
        if (list.get(position).eonline == 0) {
            //在线
            holder.tvDevState.setTextColor(context.getResources().getColor(R.color.main_green));
            holder.tvDevState.setText(context.getString(R.string.online));
        } else if (list.get(position).eonline == 1) {
            //离线
            holder.tvDevState.setTextColor(context.getResources().getColor(R.color.assist_text));
            holder.tvDevState.setText(context.getString(R.string.offline));
        }
    }

    /**
     * Caches a row's child views so that findViewById runs once per inflated row rather than on
     * every bind.
     */
    static class ViewHolder {
        ImageView ivDevIcon;
        TextView tvDevName;
        TextView tvRecHint;
        TextView tvDevState;
        LinearLayout llStatus;
        Button btnRec;
        Button btnRecAdmin;
        ImageView mline;
        ImageView fline;
        ImageView ivOpen2;
        ImageView ivRow;
        RelativeLayout rlItem;
    }

}
