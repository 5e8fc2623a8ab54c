/*
 * Lists the user's cars fetched from the server, or shows an empty placeholder when there are
 * none. getCarData shows the loading dialog and runs the request on a background thread. It parses
 * the JSON with Gson and posts a Message whose what equals the server's result code. The handler,
 * created on the thread that builds the activity, dismisses the dialog and updates the views. A
 * tapped row opens the detail screen with that car's model, and the add action starts the add
 * screen for result so that a successful return triggers a fresh fetch.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.MyCarAdapter;
import com.altalix.zej2.models.MycarModel;
import com.altalix.zej2.models.MycarlistModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 我的车辆
 */
public class MyCarActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle, tvRight;
    private ImageView ivBack;
    private LinearLayout llCars, llnocar;
    private ListView lvCar;
    /**
     * Replaced wholesale by each successful load. Item clicks index into it, so it must stay in
     * step with the list the adapter was built from.
     */
    private ArrayList<MycarlistModel> elist; // 列表数据
    private MyCarAdapter adapter;

    /**
     * Runs handleMessage on the thread whose Looper was current when the activity was constructed,
     * which lets the worker thread hand results to view code. Code 0 means an empty response, 14
     * success with the list in obj, 15 failure, 9 a token that needs a new login, and 50 a server
     * message string in obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(MyCarActivity.this, getString(R.string.operate_fail));
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    elist = (ArrayList<MycarlistModel>) msg.obj;
                    // A null list and an empty one are treated the same: the car list is hidden
                    // and the placeholder shown. For example, a result_data of [] hides llCars and
                    // shows llnocar.
                    if (elist != null) {
                        if (elist.size() > 0) {
                            llCars.setVisibility(View.VISIBLE);
                            llnocar.setVisibility(View.GONE);
                            // A new adapter is built on each load rather than updated, so a reload
                            // after adding a car replaces the whole list.
                            adapter = new MyCarAdapter(MyCarActivity.this, elist);
                            lvCar.setAdapter(adapter);
                        } else {
                            llCars.setVisibility(View.GONE);
                            llnocar.setVisibility(View.VISIBLE);
                        }
                    } else {
                        llCars.setVisibility(View.GONE);
                        llnocar.setVisibility(View.VISIBLE);
                    }
                    break;
                // When the server rejects the token, the session is ended through the inherited
                // loginOut after the toast.
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(MyCarActivity.this, getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 50:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String str = (String) msg.obj;
                    MyHelper.ShowToast(MyCarActivity.this, str);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);
        CurrentBaseActivity = this;
        addActivityList(this);

        initView();
        initData();
        initEvent();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.me_car);
        tvRight = (TextView) findViewById(R.id.tvRight);
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText(R.string.add);
        ivBack = (ImageView) findViewById(R.id.ivBack);

        llCars = findViewById(R.id.llCars);
        llnocar = findViewById(R.id.llnocar);
        lvCar = findViewById(R.id.lvCar);
    }

    private void initData() {
        // Without a connection no request is made and no dialog is shown, only a toast.
        if (NetworkStatusHelper.IsNetworkAvailable(this)) {
            getCarData();
        } else {
            MyHelper.ShowToast(this, getString(R.string.check_network));
        }
    }

    private void initEvent() {
        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        lvCar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                intent.setClass(MyCarActivity.this, MyCarInfoActivity.class);
                Bundle bundle = new Bundle();
                // The model is passed as a Serializable extra under "MycarlistModel", the key
                // MyCarInfoActivity reads back.
                bundle.putSerializable("MycarlistModel", (Serializable) elist.get(position));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.tvRight:  // 添加
                intent.setClass(this, MyCarAddActivity.class);
                // Request code 1 is matched in onActivityResult, and the add screen must finish
                // with RESULT_OK for the list to reload.
                startActivityForResult(intent, 1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    initData();
                }
                break;
            default:
                break;
        }
    }

    private void getCarData() {
        loadingDialog.show();
        new Thread() {
            @Override
            public void run() {
                String result = getServerData.getMyCars(ucode);
                LogHelper.i("getMyCars", result);
                if (!MyHelper.isEmptyStr(result)) {
                    // getRawType on this anonymous TypeToken yields the plain MycarModel class,
                    // which is enough for Gson since the model has no type parameters.
                    Type type = new TypeToken<MycarModel>() {
                    }.getRawType();
                    MycarModel mycarModel = gson.fromJson(result, type);
                    // Server result codes other than 14, 15, 9 and 50 post nothing to the handler.
                    int code = mycarModel.data.result_code;
                    if (code == 14) {
                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = mycarModel.data.result_data;
                        handler.sendMessage(msg);
                    } else if (code == 15) {
                        handler.sendEmptyMessage(15);
                    } else if (code == 9) {
                        handler.sendEmptyMessage(9);
                    } else if (code == 50) {
                        Message msg = new Message();
                        msg.what = 50;
                        msg.obj = mycarModel.data.msg;
                        handler.sendMessage(msg);
                    }
                } else {
                    // An empty or missing response reaches the handler as code 0 and shows the
                    // same failure toast as code 15.
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }
}
