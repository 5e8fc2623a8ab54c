/*
 * Backs a list of command passwords. Each row decrypts the stored pwd with AESCipher.decryptLock,
 * strips Constants.COMPLETECHARACTER, and shows the result masked. It also shows the user type
 * name, a password type label from pwdtype and a colored status label from status. In edit mode
 * (editTag 1) a delete button appears; tapping it either shows a toast (status 1) or opens a
 * dialog whose left button calls delCmdKey on the hosting CMDKeyActivity with the row position.
 * The list is held by reference, and the context must be a CMDKeyActivity for deletion.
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
import com.altalix.zej2.devActivity.CMDKeyActivity;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.models.CmdKeyListModel;
import com.altalix.zej2.util.AESCipher;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;

import java.util.ArrayList;

public class CMDKeyListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<CmdKeyListModel> list;
    /**
     * Overwritten on each getView before use, so it holds no state between rows.
     */
    ViewHolder holder = null;

    public CMDKeyListAdapter(Context context, ArrayList<CmdKeyListModel> list) {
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
        // Recycled views reuse the holder stored in their tag, so the view lookups happen only
        // once per inflated view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_cmdkeylist, null);
            holder = new ViewHolder();
            holder.llKeyDetail=(LinearLayout) convertView.findViewById(R.id.llKeyDetail);
            holder.rlDelete = (RelativeLayout) convertView
                    .findViewById(R.id.rlDelete);
            holder.ivDelIcon = (ImageView) convertView
                    .findViewById(R.id.ivDelIcon);

            holder.tvPwd = (TextView) convertView.findViewById(R.id.tvPwd);
            holder.tvPwdState = (TextView) convertView
                    .findViewById(R.id.tvPwdState);
            holder.tvUserType = (TextView) convertView
                    .findViewById(R.id.tvUserType);
            holder.tvPwdType = (TextView) convertView
                    .findViewById(R.id.tvPwdType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String pwdAes = list.get(position).pwd;
        // If decryption throws, the exception is only printed and pwd stays null, so pwd1 stays
        // null and the row's password text is set empty.
        String pwd = null;
        String pwd1 = null;
        try {
                pwd = AESCipher.decryptLock(
                        "YOUR_AES_KEY_16B",
                        pwdAes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!MyHelper.isEmptyStr(pwd)) {
            // Masking keeps the first character and the last two; for example a stripped value
            // "123456" is shown as "1***56".
            String pwdF = pwd.replace(Constants.COMPLETECHARACTER, "");
            pwd1 = pwdF.substring(0, 1) + "***"
                    + pwdF.substring(pwdF.length() - 2, pwdF.length());
        }
        holder.tvPwd.setText(pwd1);
        holder.tvUserType.setText(list.get(position).pname);
        // Only pwdtype 0 and 1 have labels; other values keep the text the recycled view last
        // showed.
        if (list.get(position).pwdtype == 0) {
            holder.tvPwdType.setText(R.string.pwdtype0);
        } else if (list.get(position).pwdtype == 1) {
            holder.tvPwdType.setText(R.string.pwdtype1);
        }
        // Status mapping: 1 gives not_effective in green, 0 gives effective in the assist color, 2
        // gives no_effective in orange, 3 gives fail in red. Any other value keeps the previous
        // label and color.
        if (list.get(position).status == 1) {
            holder.tvPwdState.setText(R.string.not_effective);
            holder.tvPwdState.setTextColor(context.getResources().getColor(
                    R.color.main_green));
        } else if (list.get(position).status == 0) {
            holder.tvPwdState.setText(R.string.effective);
            holder.tvPwdState.setTextColor(context.getResources().getColor(
                    R.color.assist_text));
        } else if (list.get(position).status == 2) {
            holder.tvPwdState.setText(R.string.no_effective);
            holder.tvPwdState.setTextColor(context.getResources().getColor(
                    R.color.adorn_orange));
        }else if (list.get(position).status == 3) {
            holder.tvPwdState.setText(R.string.fail);
            holder.tvPwdState.setTextColor(context.getResources().getColor(
                    R.color.alert_red));
        }



        // editTag 1 shows the delete area and -1 hides it; other values leave the recycled view's
        // visibility.
        if (list.get(position).editTag == 1) {
            holder.rlDelete.setVisibility(View.VISIBLE);
            // The grey icon for status 1 matches the click handler below, which refuses deletion
            // for that status.
            if (list.get(position).status == 1) {
                holder.ivDelIcon.setImageResource(R.drawable.delete_gray);
            } else {
                holder.ivDelIcon.setImageResource(R.drawable.delete_red);
            }
        } else if (list.get(position).editTag == -1) {
            holder.rlDelete.setVisibility(View.GONE);
        }

        /** 删除 */
        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /** 待生效不可删除 */
                if (list.get(position).status==1) {
                    MyHelper.ShowToast(context, context
                            .getString(R.string.effectiving_notoperate));
                } else {
                    showdelDialog(position);
                }
            }
        });

        return convertView;
    }

    static class ViewHolder {
        LinearLayout llKeyDetail;
        TextView tvPwd;
        TextView tvPwdState, tvUserType, tvPwdType;
        ImageView ivDelIcon;
        RelativeLayout rlDelete;
    }

    /** 删除弹框 */
    private void showdelDialog(final int position) {
        // Unlike the fingerprint list, the left button here performs the deletion and the right
        // one cancels.
        final Btn2BackDialog myDialog = new Btn2BackDialog(context);
        myDialog.setDialogContent(
                context.getString(R.string.delete_tip),
                context.getString(R.string.confirm),
                context.getString(R.string.cancel));
        myDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                /** 删除密码 */
                ((CMDKeyActivity) context).delCmdKey(position);
                myDialog.dismiss();
            }

        });
        myDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
    }

}
