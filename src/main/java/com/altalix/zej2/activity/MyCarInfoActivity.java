/*
 * Shows one car's details in read-only form, from the model handed over by the car list screen.
 * onCreate finds the views first, then fills them from the "MycarlistModel" extra, then wires the
 * back icon. initData writes to the view fields, so it has to follow initView. Numeric identity
 * and status codes are mapped to string and image resources, and an absent extra leaves the layout
 * as inflated.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.MycarlistModel;

/**
 * 车辆信息
 */
public class MyCarInfoActivity extends BaseActivity {

    private TextView tvTitle, tvSate, tvIdentify;
    private ImageView ivBack, ivState, ivIdcard1, ivIdcard2, ivLicense1, ivLicense2;
    private EditText etName, etCom, etCarNum2, etCartype, etCarId, etCarEngine, etLicense;
    private LinearLayout llokImg;

    private MycarlistModel mycarlistModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car_info);
        CurrentBaseActivity = this;
        addActivityList(this);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.car_info_txt);

        ivBack = findViewById(R.id.ivBack);
        etName = findViewById(R.id.etName);
        etCom = findViewById(R.id.etCom);
        tvIdentify = findViewById(R.id.tvIdentify);
        ivIdcard1 = findViewById(R.id.ivIdcard1);
        ivIdcard2 = findViewById(R.id.ivIdcard2);
        ivLicense1 = findViewById(R.id.ivLicense1);
        ivLicense2 = findViewById(R.id.ivLicense2);
        etCarNum2 = findViewById(R.id.etCarNum2);
        etCartype = findViewById(R.id.etCartype);
        etCarId = findViewById(R.id.etCarId);
        etCarEngine = findViewById(R.id.etCarEngine);
        etLicense = findViewById(R.id.etLicense);
        ivState = findViewById(R.id.ivState);
        tvSate = findViewById(R.id.tvState);

        llokImg = findViewById(R.id.llokImg);

    }

    private void initData() {
        // The cast relies on the list screen putting a MycarlistModel under this key. A missing
        // extra yields null and skips all the filling below.
        mycarlistModel = (MycarlistModel) getIntent().getSerializableExtra("MycarlistModel");
        if (mycarlistModel != null) {
            etName.setText(mycarlistModel.uname);
            etCom.setText(mycarlistModel.whole_house_number);
            // Only identity values 0, 1 and 2 have a label. Any other value leaves tvIdentify with
            // its layout text.
            if (mycarlistModel.identity == 0) {
                tvIdentify.setText(R.string.identify_1);
            } else if (mycarlistModel.identity == 1) {
                tvIdentify.setText(R.string.identify_2);
            } else if (mycarlistModel.identity == 2) {
                tvIdentify.setText(R.string.identify_3);
            }
            etCarNum2.setText(mycarlistModel.car_number);
            etCartype.setText(mycarlistModel.car_type);
            etCarId.setText(mycarlistModel.car_identification);
            etCarEngine.setText(mycarlistModel.car_enginenum);

            // Only status 1 shows the llokImg block, with its license text, hint and state image.
            // Status 0 and 2 hide it, and other values leave it as the layout sets it.
            if (mycarlistModel.status == 0) {
                llokImg.setVisibility(View.GONE);
            } else if (mycarlistModel.status == 1) {
                llokImg.setVisibility(View.VISIBLE);
                etLicense.setText(R.string.carstate1);
                tvSate.setText(R.string.carstate1_hint);
                ivState.setImageResource(R.drawable.car_state1);
            } else if (mycarlistModel.status == 2) {
                llokImg.setVisibility(View.GONE);
            }
        }
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
