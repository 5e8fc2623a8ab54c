/*
 * Confirmation screen shown after binding. It reads the community name from the launching intent,
 * substitutes it for {cname} in the bind_community_oktext string, colors it, and closes on either
 * the OK or the back button.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;

/**
 * 绑定小区结果页面
 *
 */
public class BindCommunityResultActivity extends BaseActivity implements View.OnClickListener {
    private String cname;
    private TextView tvTitle;// 标题
    private ImageView ivBack;// 返回按钮
    private Button btnOK;
    private TextView tvTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_community_result);
        CurrentBaseActivity = this;
        addActivityList(this);
        cname = getIntent().getStringExtra("cname");
        initView();
        initEvent();
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        btnOK.setOnClickListener(this);
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.submit_ok);
        tvTxt = (TextView) findViewById(R.id.tvTxt);
        String tips = getString(R.string.bind_community_oktext);
        tips = tips.replace("{cname}", cname);
        SpannableStringBuilder style = new SpannableStringBuilder(tips);
        // The colored span starts at index 5, so it relies on the placeholder sitting at that
        // offset in the resource text. With cname "Garden" the colored range is 5 to 11.
        // SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would also take the
        // color.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue_heavy)), 5, cname.length() + 5,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        tvTxt.setText(style);
        btnOK = (Button) findViewById(R.id.btnOK);
    }

    @Override
    public void onClick(View v) {
        // Both buttons simply finish the screen.
        switch (v.getId()) {

            case R.id.btnOK:
                finish();
                break;
            case R.id.ivBack:
                finish();
                break;

            default:
                break;
        }
    }
}
