/*
 * Collects feedback text and an optional set of checked topic boxes, posts them to the server on a
 * worker thread, and reports the outcome through a Handler on the main thread. Pressing the
 * release button runs toFeedbackAdvice, which builds the title with getAdvTitle and reads the
 * text, and calls feedbackAdvice only when the text is not empty. The worker thread turns the
 * server's result_code into message 14, 9, 15 or 0. handleMessage then dismisses the loading
 * dialog and shows a toast, closing the screen on 14 and calling loginOut on 9. Checkbox toggles
 * only recolor their own labels, and the advice field gets two extra input filters during setup.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 意见反馈
 */

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private ImageView ivBack;//返回
    private TextView tvTitle;//标题
    private TextView tvAdvice;
    private Button btnRelease;//发布
    private EditText etAdvice;//意见建议内容
    /**
     * Written by toFeedbackAdvice on the main thread just before feedbackAdvice starts its worker
     * thread, which reads this and advContent when building the request.
     */
    private String advTitle;//意见标题
    private String advContent;//意见内容
    //意见标题
    private CheckBox cbBox;
    private CheckBox cbLock;
    private CheckBox cbBTSearch;
    private CheckBox cbCmd;
    private CheckBox cbOther;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so these branches may touch views and dialogs even though the worker thread posts
     * the messages.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 0 means the request returned an empty string and 15 means the server
                // rejected it; both get the same failure toast.
                case 0://0:请求失败
                case 15://15：失败

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(FeedbackActivity.this, getString(R.string.operate_fail));
                    break;
                // The dialog is dismissed before loginOut so it is not left showing over the
                // screen that follows.
                case 9://9-token失效
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(FeedbackActivity.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
                // Only a successful post closes the screen; on failure the user stays on the form
                // with the text intact and can resend.
                case 14://14：成功发布
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(FeedbackActivity.this, getString(R.string.advice_ok));
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        addActivityList(this);
        // initView must run before initEvent, because initEvent registers listeners on the fields
        // that initView fills; the other order would dereference null views.
        initView();
        initEvent();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnRelease.setOnClickListener(this);
        cbBox.setOnCheckedChangeListener(this);
        cbLock.setOnCheckedChangeListener(this);
        cbBTSearch.setOnCheckedChangeListener(this);
        cbCmd.setOnCheckedChangeListener(this);
        cbOther.setOnCheckedChangeListener(this);
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.me_feedback);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        etAdvice = (EditText) findViewById(R.id.etAdvice);
        cbBox = (CheckBox) findViewById(R.id.cbBox);
        cbLock = (CheckBox) findViewById(R.id.cbLock);
        cbBTSearch = (CheckBox) findViewById(R.id.cbBTSearch);
        cbCmd = (CheckBox) findViewById(R.id.cbCmd);
        cbOther = (CheckBox) findViewById(R.id.cbOther);
        btnRelease = (Button) findViewById(R.id.btnRelease);
        tvAdvice = (TextView) findViewById(R.id.tvAdvice);
        // Runs only after etAdvice has been looked up, since it reads and replaces that field's
        // filter array.
        etContentFilter();
    }

    @Override
    public void onClick(View v) {
        // Only ivBack and btnRelease are registered with this listener in initEvent, so the
        // default branch is never reached by them.
        switch (v.getId()) {
            case R.id.btnRelease://发布
                toFeedbackAdvice();
                break;
            case R.id.ivBack://返回
                finish();
                break;

            default:
                break;
        }

    }



    /**
     * 发布
     */
    private void toFeedbackAdvice() {
        // The title may be an empty string when no box is checked; only the text body is required.
        advTitle = getAdvTitle();
        advContent = MyHelper.getEdString(etAdvice);
        // An empty body shows a toast and sends nothing, so no loading dialog is opened.
        if (MyHelper.isEmptyStr(advContent)) {
            MyHelper.ShowToast(this, getString(R.string.input_null));

        } else {
            feedbackAdvice();
        }

    }



    /**
     * 意见建议
     */
    private void feedbackAdvice() {
        // The dialog is shown before the thread starts, and each message the thread posts is
        // handled by a branch that dismisses it.
        loadingDialog.show();
        new Thread() {
            public void run() {
                // Blocking network call, which is why it runs on this thread rather than the main
                // thread.
                String result = getServerData.feedbackAdvice(ucode, advTitle, advContent);
                LogHelper.i("feedbackAdvice", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // For a non-generic class getRawType yields SimpleModel.class, so gson parses
                    // into a plain SimpleModel.
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel simpleModel = gson.fromJson(result, type);
                    // Codes 14 and 9 are forwarded as they are; any other code is reported as 15.
                    int resultCode = simpleModel.data.result_code;
                    if (resultCode == 14) {//14:提交成功
                        handler.sendEmptyMessage(14);
                    } else if (resultCode == 15) {//15:失败
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {//9：token失效
                        handler.sendEmptyMessage(9);
                    } else {
                        handler.sendEmptyMessage(15);
                    }
                } else {//请求失败
                    handler.sendEmptyMessage(0);
                }
            }

            ;
        }.start();
    }

    /**
     * 获取选中的意见标题
     */
    private String getAdvTitle() {
        // Labels are joined in the fixed order of the checks below, not in click order. With
        // cbLock and cbOther checked the string becomes "lock label,other label," and the trailing
        // comma is then cut.
        String title = "";
        if (cbBox.isChecked()) {
            title += getString(R.string.advice_central_controllers) + ",";
        }
        if (cbLock.isChecked()) {
            title += getString(R.string.advice_lock) + ",";
        }
        if (cbBTSearch.isChecked()) {
            title += getString(R.string.advice_bluetooth_search) + ",";
        }
        if (cbCmd.isChecked()) {
            title += getString(R.string.advice_pwd) + ",";
        }
        if (cbOther.isChecked()) {
            title += getString(R.string.advice_other) + ",";
        }
        // Skipped when nothing was checked, because substring(0, -1) on an empty string would
        // throw.
        if (!MyHelper.isEmptyStr(title)) {
            title = title.substring(0, title.length() - 1);
        }
        return title;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each box sets only its own label: white while checked, main_text while unchecked.
        switch (buttonView.getId()) {
            case R.id.cbBTSearch:
                if (isChecked) {
                    cbBTSearch.setTextColor(getResources().getColor(R.color.white));
                } else {
                    cbBTSearch.setTextColor(getResources().getColor(R.color.main_text));
                }
                break;
            case R.id.cbBox:
                if (isChecked) {
                    cbBox.setTextColor(getResources().getColor(R.color.white));
                } else {
                    cbBox.setTextColor(getResources().getColor(R.color.main_text));
                }
                break;
            case R.id.cbCmd:
                if (isChecked) {
                    cbCmd.setTextColor(getResources().getColor(R.color.white));
                } else {
                    cbCmd.setTextColor(getResources().getColor(R.color.main_text));
                }
                break;
            case R.id.cbLock:
                if (isChecked) {
                    cbLock.setTextColor(getResources().getColor(R.color.white));
                } else {
                    cbLock.setTextColor(getResources().getColor(R.color.main_text));
                }
                break;
            case R.id.cbOther:
                if (isChecked) {
                    cbOther.setTextColor(getResources().getColor(R.color.white));
                } else {
                    cbOther.setTextColor(getResources().getColor(R.color.main_text));
                }
                break;

            default:
                break;
        }
    }

    /**
     * 内容过滤
     */
    private void etContentFilter() {
        // setFilters replaces the whole array, so any filters already on the field are copied
        // first. With one existing filter the result is [existing, emojiFilter, emojiFilter1].
        InputFilter[] filters = etAdvice.getFilters();
        InputFilter[] newFilters = new InputFilter[filters.length + 2];
        for (int i = 0; i < filters.length; i++) {
            newFilters[i] = filters[i];
        }
        newFilters[newFilters.length - 1] = emojiFilter1;
        newFilters[newFilters.length - 2] = emojiFilter;
        etAdvice.setFilters(newFilters);
    }

}
