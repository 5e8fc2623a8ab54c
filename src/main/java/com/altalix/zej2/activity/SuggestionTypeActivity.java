/*
 * Lists the suggestion types for the cmid passed in the intent and returns the tapped type to the
 * caller as the activity result. On create it checks the network and the cmid, then fetches the
 * list on a background thread. The reply is parsed with Gson and a message code is posted to the
 * handler, which dismisses the loading dialog and then fills the list, shows the no-data panel, or
 * shows a failure toast. The item click reads the same elist the handler stored, so a row's
 * position maps to the type shown in it.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.SuggestionTypeAdapter;
import com.altalix.zej2.models.SuggestionTypeModel;
import com.altalix.zej2.models.SuggestionTypelistModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class SuggestionTypeActivity extends BaseActivity {
    private String cmid = "";
    private ImageView ivBack;
    private TextView tvTitle;
    /**
     * Fixed category string sent with every type request.
     */
    private String suggestion_type = "suggestion";
    private ArrayList<SuggestionTypelistModel> elist;
    private ListView lvTypes;
    private SuggestionTypeAdapter adapter;
    private FrameLayout flNoData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggestion_type);
        CurrentBaseActivity = this;
        addActivityList(this);
        initView();
        // An empty or missing cmid skips the request and shows the room_null_first toast instead.
        cmid = getIntent().getStringExtra("cmid");
        if (NetworkStatusHelper.IsNetworkAvailable(this)) {
            if (MyHelper.isEmptyStr(cmid)) {
                MyHelper.ShowToast(this, getString(R.string.room_null_first));
            } else {
                getTypes(cmid);
            }
        } else {
            MyHelper.ShowToast(this, getString(R.string.check_network));
        }
        // Listeners are attached whether or not the request was sent, so the back button works in
        // every case.
        initEvent();
    }

    private void initView() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.suggestion_type);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        lvTypes = (ListView) findViewById(R.id.lvTypes);
        flNoData = (FrameLayout) findViewById(R.id.flNoData);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The chosen model is returned under the key SuggestionTypelistModel in the shared
                // intent field, and the screen then closes with RESULT_OK.
                bundle.putSerializable("SuggestionTypelistModel", (Serializable) elist.get(position));
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                CurrentBaseActivity.finish();
            }
        });
    }

    /**
     * 获取建议类型
     */

    private void getTypes(String cmid) {
        // Shown here and dismissed by the handler case that matches the posted code.
        loadingDialog.show();
        new Thread() {
            public void run() {
                String result = getServerData.getType(ucode, suggestion_type, cmid);
                LogHelper.i("suggestion_types", result);
                if (!MyHelper.isEmptyStr(result)) {
                    Type type = new TypeToken<SuggestionTypeModel>() {
                    }.getRawType();
                    // Starting from null lets a parse failure and a reply without data fall into
                    // the same 0 code below.
                    SuggestionTypeModel suggestionTypeModel = null;
                    try {
                        suggestionTypeModel = (SuggestionTypeModel) gson.fromJson(result, type);
                    } catch (RuntimeException e) {
                        LogHelper.i("suggestion_types", "unparsable reply");
                    }
                    if (suggestionTypeModel == null || suggestionTypeModel.data == null) {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    int resultCode = suggestionTypeModel.data.result_code;
                    // 14 passes the type list on; 15 and 9 post their own code; any other code
                    // posts 0.
                    if (resultCode == 14) {
                        Message msg = new Message();
                        msg.what = 14;
                        msg.obj = suggestionTypeModel.data.result_data;
                        handler.sendMessage(msg);
                    } else if (resultCode == 15) {
                        handler.sendEmptyMessage(resultCode);
                    } else if (resultCode == 9) {
                        handler.sendEmptyMessage(resultCode);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    /**
     * Mirrors the codes posted by getTypes: 0 and 15 show a failure toast, 9 shows the re-login
     * message and logs out, and 14 shows the list.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 15:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.operate_fail));
                    break;
                case 9:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    MyHelper.ShowToast(CurrentBaseActivity, getString(R.string.token_relogin));
                    loginOut();
                    break;
                case 14:
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }

                    // A null list and an empty list both show the no-data panel; otherwise the
                    // list becomes visible with a new adapter over elist.
                    elist = (ArrayList<SuggestionTypelistModel>) msg.obj;
                    if (elist != null) {
                        if (elist.size() == 0) {
                            lvTypes.setVisibility(View.GONE);
                            flNoData.setVisibility(View.VISIBLE);
                        } else {

                            lvTypes.setVisibility(View.VISIBLE);
                            flNoData.setVisibility(View.GONE);
                            adapter = new SuggestionTypeAdapter (CurrentBaseActivity, elist);
                            lvTypes.setAdapter(adapter);
                        }
                    } else {
                        lvTypes.setVisibility(View.GONE);
                        flNoData.setVisibility(View.VISIBLE);
                    }

                    break;


            }
        }
    };
}
