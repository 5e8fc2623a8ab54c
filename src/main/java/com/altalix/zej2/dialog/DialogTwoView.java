/*
 * Pops up an AlertDialog from dialog_two_view with two tappable text rows, as soon as it is
 * constructed. A touch outside closes it. Each row takes a string resource for its text and its
 * own click handler. The handlers are expected to call dismiss after acting.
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
public class DialogTwoView {
    Context context;
    AlertDialog ad;
    TextView tvView1, tvView2;

    public DialogTwoView(Context context){
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(true); // 点击外部可dismiss
        // The dialog must be showing before the window content is replaced; AlertDialog builds its
        // default content on first show.
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_two_view);
        tvView1 = (TextView) window.findViewById(R.id.tvView1);
        tvView2 = (TextView) window.findViewById(R.id.tvView2);
    }
    public void setView1(int resId){
        // Both setters take string resource ids, which setText resolves against the context's
        // resources.
        tvView1.setText(resId);
    }
    public void setView2(int resId){
        tvView2.setText(resId);
    }
    public void setView1OnClickListener(View.OnClickListener listener){
        tvView1.setOnClickListener(listener);
    }
    public void setView2OnClickListener(View.OnClickListener listener){
        tvView2.setOnClickListener(listener);
    }


    public void dismiss(){
        ad.dismiss();
    }
}
