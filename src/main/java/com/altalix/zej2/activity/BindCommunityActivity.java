/*
 * Screen where the user binds to a community. The user first picks a city and community in
 * HomeSearchComActivity (request 1), then a building, unit and room in SelectBuildActivity
 * (request 3), which needs the chosen community's cmid. Confirm checks each field and the network,
 * then bindCom calls the server on a background thread and maps the result code to a message. The
 * handler dismisses the loading dialog and then shows a toast, logs out, or opens
 * BindCommunityResultActivity. Choosing a new community clears any building, unit and room already
 * chosen.
 */
package com.altalix.zej2.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.models.LoginDataModel;
import com.altalix.zej2.models.ScommlistModel3;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BindCommunityActivity extends BaseActivity {

    /**
     * 楼栋、单元、房间、城市、小区名称
     */
    private String build, unit, room, city, cname;
    /**
     * 用户姓名
     */
    private String uname;
    /**
     * 用户身份
     */
    private int ownerType = 0;
    /**
     * 返回箭头
     */
    private ImageView ivBack;
    /**
     * title
     */
    private TextView tvTitle, tvBuild, tvUnit, tvRoom, tvCity, tvCname;
    /**
     * 确认按钮
     */
    private Button btnConfirm;
    /**
     * Set from request 1 and null until a community is chosen; the building picker and bindCom
     * both depend on it.
     */
    private ScommlistModel3 scommlistModel;
    /**
     * App Indexing client, connected in onStart and disconnected in onStop.
     */
    private GoogleApiClient client;

    InputFilter lenFilter = new InputFilter.LengthFilter(4);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_community);
        addActivityList(this);
        CurrentBaseActivity = this;
        initView();
        initEvent();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    private void initView() {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.authenty);
        tvBuild = (TextView) findViewById(R.id.tvBuild);
        tvUnit = (TextView) findViewById(R.id.tvUnit);
        tvRoom = (TextView) findViewById(R.id.tvRoom);
        tvCity = (TextView) findViewById(R.id.tvCity);
        tvCname = (TextView) findViewById(R.id.tvCname);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        // uname comes from the stored user record and stays null when there is no record for
        // ucode.
        LoginDataModel loginDataModel = dbDao.getUser(ucode);
        if (loginDataModel != null) {
            uname = loginDataModel.username;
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

    /**
     * Checks run in this order: community and city, building, unit, room, then network. The first
     * failure shows its toast and stops.
     */
    public void llClicks(View view) {
        switch (view.getId()) {
            case R.id.btnConfirm:
                if (!MyHelper.isEmptyStr(cname) && !MyHelper.isEmptyStr(city)) {
                    if (MyHelper.isEmptyStr(build)) {
                        MyHelper.ShowToast(this, getString(R.string.build_null));
                    } else if (MyHelper.isEmptyStr(unit)) {
                        MyHelper.ShowToast(this, getString(R.string.unit_null));
                    } else if (MyHelper.isEmptyStr(room)) {
                        MyHelper.ShowToast(this, getString(R.string.room_null));
                    } else {
                        if (NetworkStatusHelper.IsNetworkAvailable(this)) {
                            bindCom();
                        } else {
                            MyHelper.ShowToast(this, getString(R.string.check_network));
                        }
                    }
                } else {
                    MyHelper.ShowToast(this, getString(R.string.cmid_null));
                }
                break;
            case R.id.llCity:
            case R.id.llCname:
                // Uses the shared intent; the result comes back in case 1 of onActivityResult.
                intent.setClass(this, HomeSearchComActivity.class);
                intent.putExtra("Fpage", "BindCommunityActivity");
                startActivityForResult(intent, 1);
                break;
            case R.id.llBuild:
            case R.id.llUnit:
            case R.id.llRoom:
                // 楼栋单元室
                if (scommlistModel != null) {
                    intent.setClass(this, SelectBuildActivity.class);
                    intent.putExtra("Fpage", "BindCommunityActivity");
                    intent.putExtra("cmid", scommlistModel.cmid);
                    intent.putExtra("ownerType", ownerType);
                    // The result comes back in case 3 with the SE_build, SE_unit and SE_room
                    // extras.
                    startActivityForResult(intent, 3);
                } else {
                    MyHelper.ShowToast(this, getString(R.string.cmid_null));
                }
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
                // 选择城市和小区返回码
                if (resultCode == RESULT_OK) {
                    city = data.getStringExtra("selcctCity");
                    tvCity.setText(city);
                    // The old building, unit and room belonged to the previous community, so they
                    // are cleared on every new choice.
                    build = null;
                    unit = null;
                    room = null;
                    tvBuild.setText("");
                    tvUnit.setText("");
                    tvRoom.setText("");
                    scommlistModel = (ScommlistModel3) data.getSerializableExtra("communitylistModel");
                    if (scommlistModel != null) {
                        cname = scommlistModel.cname;
                        tvCname.setText(cname);
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    build = data.getStringExtra("SE_build");
                    unit = data.getStringExtra("SE_unit");
                    room = data.getStringExtra("SE_room");
                    tvBuild.setText(build);
                    tvUnit.setText(unit);
                    tvRoom.setText(room);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the dialog on the UI thread and makes the network call on a new thread. Results reach
     * the UI only through handler messages, because views may only be touched on the main thread.
     */
    private void bindCom() {
        loadingDialog.show();

        new Thread() {
            @Override
            public void run() {
                String bindCommunityStr = getServerData.bindCommunity3(ucode, scommlistModel.cmid, uname, ownerType,
                        build, unit, room);
                LogHelper.i("bindCommunity2", bindCommunityStr);

                if (!MyHelper.isEmptyStr(bindCommunityStr)) {
                    // getRawType gives Gson the SimpleModel class.
                    Type type = new TypeToken<SimpleModel>() {
                    }.getRawType();
                    SimpleModel bindCommunityModel = gson.fromJson(bindCommunityStr, type);
                    // Result codes map to messages: 14 is success, 15 is failure, 9 forces a
                    // re-login, 50 puts the server's msg text in msg.obj, and anything else
                    // becomes 0. For example, result_code 50 with msg "x" shows the toast "x".
                    int resultCode = bindCommunityModel.data.result_code;
                    if (resultCode == 14) {// 绑定小区成功
                        handler.sendEmptyMessage(14);
                    } else if (resultCode == 15) {// 绑定小区失败
                        handler.sendEmptyMessage(15);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(9);
                    } else if (resultCode == 50) {
                        Message msg = new Message();
                        msg.what = 50;
                        msg.obj = bindCommunityModel.data.msg;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    // 网络或服务器错误
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * This field hides BaseActivity.handler, so code in this class posts here while BaseActivity
     * methods such as setAlias still use the base handler. It is created on the main thread, so
     * handleMessage runs there, and each handled case first dismisses the loading dialog.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(BindCommunityActivity.this, getString(R.string.token_relogin));
                    // loginOut clears the stored data and opens LoginActivity.
                    loginOut();// 数据库已经清除了，故下一步直接跳转登录页面
                    break;
                case 0:
                    // 网络或服务器错误
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(BindCommunityActivity.this, getString(R.string.operate_fail));
                    break;
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // 绑定小区失败
                    MyHelper.ShowToast(BindCommunityActivity.this, getString(R.string.bind_community_fail));

                    break;

                case 50:// 绑定小区失败
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    String errorMsg = (String) msg.obj;
                    MyHelper.ShowToast(BindCommunityActivity.this, errorMsg);
                    break;

                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Passes the community name for the result text, then finishes so that going
                    // back does not return to this screen.
                    intent.setClass(BindCommunityActivity.this, BindCommunityResultActivity.class);
                    intent.putExtra("cname", scommlistModel.cname);
                    startActivity(intent);
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * The same view action is built for both the start and the end of indexing.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder().setName("BindCommunity Page")
                .setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
        return new Action.Builder(Action.TYPE_VIEW).setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        client.connect();
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }
}
