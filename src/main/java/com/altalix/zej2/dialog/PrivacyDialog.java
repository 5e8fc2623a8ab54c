/*
 * Shows a consent AlertDialog from dialog_privacy_view as soon as it is constructed. Two phrases
 * in the layout's message text become clickable links that open H5WebActivity. The title, the left
 * button text and both button handlers are set through chainable methods that return the same
 * instance. A touch outside does not close it, and setKeyBackInuse can also block back.
 */
package com.altalix.zej2.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.H5WebActivity;

public class PrivacyDialog {
    private Context context;
    private AlertDialog ad;
    private TextView tvTitle;
    private Button btnLeft,btnRight;
    private TextView tvContent;

    public PrivacyDialog(Context context){
        this.context = context;
        ad = new AlertDialog.Builder(context).create();
        ad.setCanceledOnTouchOutside(false); // 点击外部不可dismiss
        // Shown before setContentView because AlertDialog installs its default content on first
        // show, which would otherwise replace this layout.
        ad.show();

        Window window = ad.getWindow();
        window.setContentView(R.layout.dialog_privacy_view);
        tvTitle = (TextView)window.findViewById(R.id.tvTitle);
        btnLeft = (Button)window.findViewById(R.id.btnLeft);
        btnRight = (Button)window.findViewById(R.id.btnRight);
        tvContent = (TextView)window.findViewById(R.id.tvContent);

        //重点在于Span的范围和Flag
        String content = tvContent.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(content);
        ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
        ForegroundColorSpan span1 = new ForegroundColorSpan(context.getResources().getColor(R.color.blue));
        // The text read from the layout must contain both phrases. Only their first occurrences
        // become links, and each span ends at start + 4 because each phrase is four characters
        // long. For example, a phrase at index 12 gets a span covering 12 to 16, exclusive at both
        // ends, so text typed next to it is not linked.
        builder.setSpan(new MyClickText(context), content.indexOf("服务协议"), content.indexOf("服务协议")+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new MyClickText(context), content.indexOf("隐私政策"), content.indexOf("隐私政策")+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not route taps to the ClickableSpans, and
        // the links would not react.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(builder);
    }


    public PrivacyDialog leftBtnOnclickListener(View.OnClickListener listener){
        btnLeft.setOnClickListener(listener);
        return this;
    }

    public PrivacyDialog rightBtnOnclickListener(View.OnClickListener listener){
        btnRight.setOnClickListener(listener);
        return this;
    }

    /**
     * The title goes to tvTitle and leftStr to the left button; the message shown is the
     * span-built text from the constructor.
     */
    public PrivacyDialog setDialogContent(String title, String content, String leftStr){
        tvTitle.setText(title);
        btnLeft.setText(leftStr);
        return this;
    }
    public PrivacyDialog dismiss(){
        ad.dismiss();
        return this;
    }
    public PrivacyDialog show(){
        ad.show();
        return this;
    }
    public boolean isDialogShow(){
        return ad.isShowing();
    }

    /***重写onkey，屏蔽返回键***/
    public PrivacyDialog setKeyBackInuse(){
        ad.setOnKeyListener( new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back is consumed on both key-down and key-up so the user must answer with a
                // button; other keys keep default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//设置成不用返回键
                    return true;
                }
                return false;
            }
        });
        return this;
    }

    /**
     * Both linked phrases use instances of this span, so they look the same and open the same
     * screen with the same extra.
     */
    private class MyClickText extends ClickableSpan {

        private Context context;

        public MyClickText(Context context){
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The link colour is set after the default drawing state, and the underline is turned
            // off, so the phrases show as blue text without the usual link underline.
            ds.setColor(context.getResources().getColor(R.color.blue));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            //进入服务协议
            Intent intent=new Intent();
            intent.setClass(context,H5WebActivity.class);
            // The Fpage extra is the only data passed, so H5WebActivity receives the same value
            // for either phrase.
            intent.putExtra("Fpage","RegisterActivity");//协议相关
            context.startActivity(intent);
        }
    }
}
