/*
 * Shows a three-button AlertDialog from dialog_btn3_view immediately on construction. A touch
 * outside does not close it. setDialogContent takes the message first and then the labels for
 * btn1, btn2 and btn3 in that order. Each button has its own listener setter, and closing is left
 * to those handlers through dismiss. showTitle reveals the title, show re-displays the dialog
 * after a dismiss, and setKeyBackInuse disables the back key.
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

public class Btn3Dialog {
    private Context context;
    private AlertDialog ad;
    private TextView tvTitle;
    private TextView tvContent;
    private Button btn1,btn2,btn3;

    public Btn3Dialog(Context context){
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false); // 点击外部不可dismiss
        // The show has to come before the content swap because AlertDialog installs its default
        // layout when first shown. Otherwise the custom buttons would not be found.
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_btn3_view);
        tvTitle = (TextView)window.findViewById(R.id.tvTitle);
        tvContent = (TextView)window.findViewById(R.id.tvContent);
        btn1 = (Button)window.findViewById(R.id.btn1);
        btn2 = (Button)window.findViewById(R.id.btn2);
        btn3 = (Button)window.findViewById(R.id.btn3);
    }


    public void btn1OnclickListener(View.OnClickListener listener){
        btn1.setOnClickListener(listener);
    }
    public void btn2OnclickListener(View.OnClickListener listener){
        btn2.setOnClickListener(listener);
    }
    public void btn3OnclickListener(View.OnClickListener listener){
        btn3.setOnClickListener(listener);
    }

    /**
     * The arguments map by position: text1 goes to btn1, text2 to btn2 and text3 to btn3, and the
     * message goes to tvContent.
     */
    public void setDialogContent(String content, String text1, String text2, String text3){
        tvContent.setText(content);
        btn1.setText(text1);
        btn2.setText(text2);
        btn3.setText(text3);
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
                // Back is consumed; returning false for other keys keeps their default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//设置成不用返回键
                    return true;
                }
                return false;
            }
        });
    }
}
