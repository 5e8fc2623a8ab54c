/*
 * Shows an AlertDialog with a message and one button from dialog_nititle as soon as it is
 * constructed. A touch outside does not close it. showTitle makes the title view visible and sets
 * its text. The class has no show() method, so the dialog stays up from construction until dismiss
 * is called. setKeyBackInuse also makes the back key do nothing.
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

public class Btn1BackDialog {
    private Context context;
    private AlertDialog ad;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnLeft;

    public Btn1BackDialog(Context context){
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false); // 点击外部不可dismiss
        // The dialog is shown before setContentView because AlertDialog builds its default content
        // on first show. Reversing the order would replace the custom layout and leave the view
        // lookups empty.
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
    // Visibility is forced on every call, so the title appears even when the layout starts with it
    // hidden.
    tvTitle.setVisibility(View.VISIBLE);
    tvTitle.setText(title);
    }
    public void dismiss(){
        ad.dismiss();
    }
    public boolean isDialogShow(){
        return ad.isShowing();
    }

    /***重写onkey，屏蔽返回键***/
    public void setKeyBackInuse(){
        ad.setOnKeyListener( new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed; every other key returns false and keeps its default
                // behaviour.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//设置成不用返回键

                    return true;
                }
                return false;
            }
        });
    }
}
