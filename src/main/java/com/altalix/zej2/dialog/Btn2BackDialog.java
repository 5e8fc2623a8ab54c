/*
 * Shows an AlertDialog from dialog_view with a message and two buttons as soon as it is
 * constructed, and a touch outside does not dismiss it. setDialogContent sets the message and both
 * button labels in one call. Each button gets its own click handler. The class never dismisses on
 * a click, so handlers must call dismiss when they want the dialog gone. showTitle reveals the
 * optional title. setKeyBackInuse makes the back key inert.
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

public class Btn2BackDialog {
    private Context context;
    private AlertDialog ad;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btnLeft;
    private Button btnRight;

    public Btn2BackDialog(Context context){
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false); // 点击外部不可dismiss
        // Order matters here: the AlertDialog creates its own content during the first show. Only
        // a setContentView made after that sticks.
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_view);
        tvTitle = (TextView)window.findViewById(R.id.tvTitle);
        tvContent = (TextView)window.findViewById(R.id.tvContent);
        btnLeft = (Button)window.findViewById(R.id.btnLeft);
        btnRight = (Button)window.findViewById(R.id.btnRight);
    }


    public void leftBtnOnclickListener(View.OnClickListener listener){
        btnLeft.setOnClickListener(listener);
    }
    public void rightBtnOnclickListener(View.OnClickListener listener){
        btnRight.setOnClickListener(listener);
    }

    public void setDialogContent(String content,String leftStr,String rightStr){
        tvContent.setText(content);
        btnLeft.setText(leftStr);
        btnRight.setText(rightStr);
    }
    public void setContentTxtColor(int colorId){
        // setTextColor(int) reads its argument as a packed ARGB color, so a colour resource must
        // first be resolved to its value, for example through getResources().getColor.
        tvContent.setTextColor(colorId);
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
        ad.setOnKeyListener( new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back on both key-down and key-up keeps the dialog open; any other key
                // returns false and keeps its default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//设置成不用返回键
                    return true;
                }
                return false;
            }
        });
    }
}
