/*
 * Pops up an AlertDialog from dialog_one_view holding a single tappable text row, as soon as it is
 * constructed. Unlike the other dialogs, a touch outside closes it. Callers set the row's text and
 * click handler and call dismiss from that handler.
 */
package com.altalix.zej2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.altalix.zej2.R;

/**
 * 弹出菜单
 */
public class DialogOneView {
    Context context;
    AlertDialog ad;
    TextView tvView1;

    public DialogOneView(Context context){
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(true); // 点击外部可dismiss
        // Shown before setContentView so the AlertDialog's own content, created on first show,
        // does not overwrite the custom layout.
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_one_view);
        tvView1 = (TextView) window.findViewById(R.id.tvView1);
    }
    public void setView1(int resId){
        // resId is a string resource id that setText resolves itself. Passing a raw number that is
        // not a string resource fails at runtime.
        tvView1.setText(resId);
    }
    public void setView1OnClickListener(View.OnClickListener listener){
        tvView1.setOnClickListener(listener);
    }
    public void dismiss(){
        ad.dismiss();
    }
}
