/*
 * Backs a list of fingerprint entries. Each row shows a name that NameHelper.name2Str converts
 * from the stored fingerName, a divider chosen by whether the row is last, and a delete button
 * shown or hidden by the entry's editTag. Tapping delete opens a two-button dialog whose right
 * button passes the entry's fingerName to del_fingerprint_Ble on the hosting
 * AloneFingerprintActivity. The list is kept by reference, so the caller changes it and then calls
 * notifyDataSetChanged. The context must be that activity, or the cast in the dialog throws
 * ClassCastException.
 */
package com.altalix.zej2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.devActivity.AloneFingerprintActivity;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.models.FingerprintlistModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.NameHelper;

import java.util.ArrayList;

public class AloneFingerprintAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private ArrayList<FingerprintlistModel> list;
    /**
     * Shared by every call: each getView overwrites it with the current row's holder before use,
     * so it carries no state from one row to the next.
     */
    ViewHolder holder = null;

    public AloneFingerprintAdapter(Context context,
                                   ArrayList<FingerprintlistModel> list) {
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
        // Ids are just positions, so they shift whenever entries before a row are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in the view tag, so the findViewById lookups run once
        // per inflated view, not once per bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_alone_fingerprintlist, null);
            holder = new ViewHolder();
            holder.rlDelete = (RelativeLayout) convertView
                    .findViewById(R.id.rlDelete);
            holder.tvFName = (TextView) convertView.findViewById(R.id.tvFName);
            holder.line1 = (ImageView) convertView.findViewById(R.id.line1);
            holder.linef = (ImageView) convertView.findViewById(R.id.linef);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The last row gets linef and all others get line1; with three entries only position 2
        // shows linef. Both views are set in each branch because a recycled view may hold the
        // opposite state.
        if (position == list.size() - 1) {
            holder.linef.setVisibility(View.VISIBLE);
            holder.line1.setVisibility(View.GONE);
        } else {
            holder.line1.setVisibility(View.VISIBLE);
            holder.linef.setVisibility(View.GONE);
        }
        String hexName = list.get(position).fingerName;
        String nameStr = NameHelper.name2Str(hexName);
        holder.tvFName.setText(nameStr);

        // editTag 1 shows delete and -1 hides it; any other value leaves whatever visibility the
        // recycled view last had.
        if (list.get(position).editTag == 1) {
            holder.rlDelete.setVisibility(View.VISIBLE);
        } else if (list.get(position).editTag == -1) {
            holder.rlDelete.setVisibility(View.GONE);
        }

        /** 删除 */
        holder.rlDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showdelDialog(position);
            }
        });

        return convertView;
    }

    static class ViewHolder {
        TextView tvFName;
        RelativeLayout rlDelete;
        ImageView line1, linef;
    }

    /** 删除弹框 */
    private void showdelDialog(final int position) {
        // The right button performs the deletion and the left one only dismisses, per the
        // listeners below.
        final Btn2BackDialog myDialog = new Btn2BackDialog(context);
        myDialog.setDialogContent(
                context.getString(R.string.dialog_deletefinger_title),
                context.getString(R.string.cancel),
                context.getString(R.string.delete));
        myDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry is looked up by position when the button is tapped. Nothing is removed
                // from the list here, so updating the rows is left to the activity.
                LogHelper.i("del fname",list.get(position).fingerName);
                ((AloneFingerprintActivity) context)
                        .del_fingerprint_Ble(list.get(position).fingerName);
                myDialog.dismiss();
            }

        });
        myDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }

        });
    }

}
