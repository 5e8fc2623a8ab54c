/*
 * Lists the passwords stored on a single device, masking each one and labelling its type and
 * whether it is in effect. When an item's editTag is 1 the row shows a red delete button. The
 * button opens a confirmation dialog whose confirm action calls delKey_Ble on the host
 * AloneCmdKeyActivity with the row position. Rows are recycled through a ViewHolder kept in the
 * row tag and in the shared holder field.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.devActivity.AloneCmdKeyActivity;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.models.CmdKeyListModel;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

/**
 * 单体设备页-密码列表
 */
public class AloneCmdKeyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private ArrayList<CmdKeyListModel> list;
    ViewHolder holder = null;

    public AloneCmdKeyAdapter(Context context, ArrayList<CmdKeyListModel> list) {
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_alone_cmdkeylist, null);
            holder = new ViewHolder();
            holder.llKeyDetail = (LinearLayout) convertView.findViewById(R.id.llKeyDetail);
            holder.rlDelete = (RelativeLayout) convertView.findViewById(R.id.rlDelete);
            holder.ivDelIcon = (ImageView) convertView.findViewById(R.id.ivDelIcon);
            holder.tvPwd = (TextView) convertView.findViewById(R.id.tvPwd);
            holder.tvPwdState = (TextView) convertView.findViewById(R.id.tvPwdState);
            holder.tvPwdType = (TextView) convertView.findViewById(R.id.tvPwdType);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        String pwd = list.get(position).pwd;
        String pwdF= "";
        // An empty password shows as an empty string. Otherwise it needs at least two characters,
        // since the tail slice starts at length-2. "123456" becomes "1***56", and "ab" becomes
        // "a***ab".
        if(!MyHelper.isEmptyStr(pwd)){
            // 只显示首位和末两位，中间以***遮盖
            pwdF=pwd.substring(0,1) +"***"+ pwd.substring(pwd.length()-2,pwd.length());
        }
        holder.tvPwd.setText(pwdF);

        // pwdtype 0 always reads as in effect. For other types, status 0 shows "not in effect" in
        // orange and any other status shows "in effect".
        if (list.get(position).pwdtype == 0) {
            holder.tvPwdType.setText(R.string.pwdtype0);
            holder.tvPwdState.setText(R.string.effective);
            holder.tvPwdState.setTextColor(context.getResources().getColor(R.color.assist_text));
        } else {
            holder.tvPwdType.setText(R.string.pwdtype1);
            if (list.get(position).status == 0) {
                holder.tvPwdState.setText(R.string.no_effective);
                holder.tvPwdState.setTextColor(context.getResources().getColor(R.color.adorn_orange));//未生效 橙色字体
            } else {
                holder.tvPwdState.setText(R.string.effective);
                holder.tvPwdState.setTextColor(context.getResources().getColor(R.color.assist_text));
            }
        }

        // editTag 1 shows the delete button and -1 hides it. Other values leave the recycled row's
        // button as it was.
        if (list.get(position).editTag == 1) {
            holder.rlDelete.setVisibility(View.VISIBLE);
            holder.ivDelIcon.setImageResource(R.drawable.delete_red);
        } else if (list.get(position).editTag == -1) {
            holder.rlDelete.setVisibility(View.GONE);
        }
        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showdelDialog(position);
            }
        });
        return convertView;
    }

    /**
     * The left button confirms and the right button cancels. The context must be an
     * AloneCmdKeyActivity, because confirming casts it to call delKey_Ble with the row position.
     * The dialog is dismissed after that call returns.
     */
    private void showdelDialog(final int position) {
        final Btn2BackDialog myDialog = new Btn2BackDialog(context);
        myDialog.setDialogContent(context.getString(R.string.delete_tip), context.getString(R.string.confirm), context.getString(R.string.cancel));
        myDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AloneCmdKeyActivity)context).delKey_Ble(position);
                myDialog.dismiss();
            }
        });
        myDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
    }

    static class ViewHolder {
        LinearLayout llKeyDetail;
        RelativeLayout rlDelete;
        ImageView ivDelIcon;
        TextView tvPwd;
        TextView tvPwdType;
        TextView tvPwdState;
    }
}
