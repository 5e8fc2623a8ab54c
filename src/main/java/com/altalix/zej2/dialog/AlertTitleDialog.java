/*
 * Wraps an AlertDialog that appears as soon as it is constructed, with a title, a message and one
 * button taken from dialog_alert_view. Callers fill the three texts with setDialogContent and
 * attach the button's handler with leftBtnOnclickListener. A touch outside never closes it, so the
 * caller's code must call dismiss. setKeyBackInuse also swallows the back key.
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

public class AlertTitleDialog {
    private Context context;
    private AlertDialog ad;
    private TextView tvContent;
    private TextView tvTitle;
    private Button btnLeft;

    public AlertTitleDialog(Context context){
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false); // 点击外部不可dismiss
        // show() has to come before the window content is replaced. An AlertDialog installs its
        // own layout when it is first shown, so a custom layout set earlier would be overwritten.
        // The findViewById lookups below only work once the custom layout is in place.
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_alert_view);
        tvContent = (TextView)window.findViewById(R.id.tvContent);
        tvTitle = (TextView)window.findViewById(R.id.tvTitle);
        btnLeft = (Button)window.findViewById(R.id.btnLeft);
    }

    public void leftBtnOnclickListener(View.OnClickListener listener){
        btnLeft.setOnClickListener(listener);
    }

    public void setDialogContent(String title,String content,String leftStr){
        tvTitle.setText(title);
        tvContent.setText(content);
        btnLeft.setText(leftStr);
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
    ad.setOnKeyListener( new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Returning true consumes the back key on both its down and up events, so the dialog
            // is not cancelled. Any other key returns false and gets its default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {//设置成不用返回键
                return true;
            }
            return false;
        }
    });
    }

}
