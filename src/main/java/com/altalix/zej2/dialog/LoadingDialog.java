/*
 * Shows a full-size loading Dialog with a spinning image and an optional tip text. The dialog is
 * built once in the constructor with the loading_dialog style, and neither an outside touch nor
 * the back key can close it. show restarts the rotation and displays the dialog. dismiss stops the
 * rotation and hides it. setLoadingText reveals the tip with the given text. The same instance can
 * be shown and dismissed repeatedly.
 */
package com.altalix.zej2.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;

public class LoadingDialog {

    private Context context;
    private Dialog loadingDialog;
    private TextView tipTextView;
    private ImageView spaceshipImage;

    private Animation hyperspaceJumpAnimation;
    private LayoutInflater inflater;
    private View view;
    private LinearLayout layout;

    public LoadingDialog(Context context) {

        this.context = context;

        // createLoadingDialog also fills the view fields, so tipTextView and spaceshipImage are
        // usable as soon as the constructor returns.
        loadingDialog = createLoadingDialog(context);
    }

    /**
     * This is public and reassigns the loadingDialog field and the view fields. Calling it again
     * replaces the dialog this object controls, and the earlier one is no longer reachable through
     * show or dismiss.
     */
    public Dialog createLoadingDialog(Context context) {

        inflater = LayoutInflater.from(context);
        view = inflater.inflate(R.layout.dialog_loading, null);
        layout = (LinearLayout) view.findViewById(R.id.dialog_view);// 加载布局

        spaceshipImage = (ImageView) view.findViewById(R.id.img);

        tipTextView = (TextView) view.findViewById(R.id.tipTextView);// 提示文字


        loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

        // The dialog's content is the dialog_view LinearLayout found in the inflated tree, laid
        // out to fill the window the style provides.
        loadingDialog.setContentView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // 点击外部和“返回键”都不可以取消
        loadingDialog.setCanceledOnTouchOutside(false);
        // Called during creation, so the back key is blocked for the dialog's whole life without
        // callers doing anything.
        setKeyBackInuse();
        return loadingDialog;

    }

    public void show() {

        // The animation is reloaded on every show. dismiss() cancels it when one has been loaded;
        // hyperspaceJumpAnimation is null until then.
        hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator gives the rotation a constant speed, so repeats loop without
        // easing at each turn.
        hyperspaceJumpAnimation.setInterpolator(lin);
        // 使用ImageView显示动画

        spaceshipImage.startAnimation(hyperspaceJumpAnimation);

        loadingDialog.show();

    }

    public void setLoadingText(String tip) {
        tipTextView.setVisibility(View.VISIBLE);
        tipTextView.setText(tip);
    }

    public void dismiss() {
        if (hyperspaceJumpAnimation != null) {
            hyperspaceJumpAnimation.cancel();
        }
        // The animation is cancelled before the dialog is hidden, so it does not keep running on
        // an image nobody sees.
        loadingDialog.dismiss();
    }

    public boolean isShowing() {
        return loadingDialog.isShowing();
    }

    /**
     * 重写onkey，屏蔽返回键
     ***/
    public void setKeyBackInuse() {
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming back on both key-down and key-up means the loading dialog closes only
                // through dismiss.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//设置成不用返回键

                    return true;
                }
                return false;
            }
        });
    }
}
