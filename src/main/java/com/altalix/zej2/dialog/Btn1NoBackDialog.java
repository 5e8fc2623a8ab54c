/*
 * Shows a one-button AlertDialog from dialog_nititle at construction. From the start it consumes
 * both the search and the back key, and a touch outside does not close it. Callers set the message
 * and button text, attach a click handler, and close it with dismiss. The dialog can be shown
 * again with show. Calling setKeyBackInuse replaces the constructor's key listener with one that
 * only blocks back.
 */
package com.altalix.zej2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.zej2.R;

/**
 * 一个按钮的对话框,返回键，搜索键不可以用的。
 */
public class Btn1NoBackDialog {
    private Context context;
    private AlertDialog ad;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnLeft;

    public Btn1NoBackDialog(Context context){
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false); // 点击外部不可dismiss
        // The listener is installed before the first show, so the dialog can never be cancelled by
        // back or search, even briefly. A dialog holds one key listener, so any later
        // setOnKeyListener call replaces this one.
        ad.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH ||keyCode == KeyEvent.KEYCODE_BACK  ){

                    return true;
                }

                else
                    return false;
            }
        });
        // Shown before setContentView: AlertDialog sets up its own content on first show, which
        // would otherwise overwrite the custom layout.
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_nititle);
        tvTitle = (TextView)window.findViewById(R.id.tvTitle);
        tvContent = (TextView)window.findViewById(R.id.tvContent);
        btnLeft = (Button)window.findViewById(R.id.btnLeft);
    }


    public void leftBtnOnclickListener(View.OnClickListener listener){
        btnLeft.setOnClickListener(listener);
    }

    public void setDialogContent(String content,String leftStr){
        tvContent.setText(content);
        btnLeft.setText(leftStr);
    }
    public void showTitle(String title){
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(title);
    }
    public void dismiss(){
        ad.dismiss();
    }
    public void show(){
        ad.show();
    }
    public boolean isDialogShow(){
        return ad.isShowing();
    }

    /***重写onkey，屏蔽返回键***/
    public void setKeyBackInuse(){
        // This replaces the constructor's listener. After the call the back key is still blocked,
        // but the search key is no longer consumed.
        ad.setOnKeyListener( new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//设置成不用返回键

                    return true;
                }
                return false;
            }
        });
    }
}
