/*
 * Lets the user pick exactly one reason from the report_types string array and send a report for
 * the item whose id arrives in the "baiid" extra. initData turns each reason into a
 * NoteReportModel with state 0. The row click handler marks one row as state 1 and stores its text
 * in reportType, and the report button sends it through report on a worker thread. The result code
 * returns to the main-thread handler, which closes the screen on success, shows a failure toast,
 * or logs the user out when the token has expired.
 */
package com.altalix.zej2.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.adapter.NoteReportAdapter;
import com.altalix.zej2.models.NoteReportModel;
import com.altalix.zej2.models.SimpleModel;
import com.altalix.zej2.util.LogHelper;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class NoteReportActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView ivBack;
    private TextView tvTitle;
    private ListView lvTypes;
    private Button btnReport;
    private String[] types;
    private ArrayList<NoteReportModel> list;
    private NoteReportAdapter adapter;
    /**
     * Defaults to 0 when the starting intent carries no "baiid" extra.
     */
    private int baiid;
    /**
     * Null until a row is clicked; after that it holds the text of the last clicked reason.
     */
    private String reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_report);
        CurrentBaseActivity = this;
        addActivityList(this);

        initView();
        initData();
        initEvent();
    }

    private void initView()
    {
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.report);

        lvTypes = (ListView) findViewById(R.id.lvTypes);
        btnReport = (Button) findViewById(R.id.btnReport);
    }

    private void initData()
    {
        baiid = getIntent().getIntExtra("baiid", 0);
        types = getResources().getStringArray(R.array.report_types);
        if (types != null)
        {
            list = new ArrayList<>();
            for (int i = 0; i < types.length; i++)
            {
                NoteReportModel reportModel = new NoteReportModel();
                reportModel.typeText = types[i];
                // state 0 marks an unselected row; the click handler sets 1 on the picked row.
                reportModel.state = 0;
                list.add(reportModel);
            }
            adapter = new NoteReportAdapter(this, list);
            lvTypes.setAdapter(adapter);
        }
    }

    private void initEvent()
    {
        ivBack.setOnClickListener(this);
        btnReport.setOnClickListener(this);
        lvTypes.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 单选：只有点击的项为选中状态
                for (int i = 0; i < list.size(); i++)
                {
                    // Every row is visited, so picking row 2 of 4 leaves states 0,0,1,0 with
                    // reportType holding row 2's text; the adapter is then told to redraw.
                    NoteReportModel reportModel = list.get(i);
                    if (i == position)
                    {
                        reportModel.state = 1;
                        reportType = reportModel.typeText;
                    } else
                        reportModel.state = 0;
                    list.set(i, reportModel);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnReport:
                // No report is sent until a reason has been picked; a toast asks for one instead.
                if (MyHelper.isEmptyStr(reportType))
                    MyHelper.ShowToast(NoteReportActivity.this, getString(R.string.report_reason));
                else
                    report();
                break;
            case R.id.ivBack:
                NoteReportActivity.this.finish();
                break;
            default:
                break;
        }
    }

    private void report()
    {
        // The dialog stays up until the handler receives 14, 15, 9 or 0.
        loadingDialog.show();
        new Thread()
        {
            @Override
            public void run()
            {
                String result = getServerData.reportNote(ucode, baiid, reportType, "");
                LogHelper.i("reportNote", result);
                if (!MyHelper.isEmptyStr(result))
                {
                    Type type = new TypeToken<SimpleModel>()
                    {
                    }.getRawType();
                    SimpleModel simpleModel = null;
                    try
                    {
                        // Catching RuntimeException covers Gson's parse errors, which are
                        // unchecked; the failure is only logged and then falls into the null check
                        // below.
                        simpleModel = gson.fromJson(result, type);
                    } catch (RuntimeException e)
                    {
                        LogHelper.i("reportNote", e.toString());
                    }
                    // A missing data object is treated like a failed connection, and the early
                    // return keeps the code below from reading its result_code.
                    if (simpleModel == null || simpleModel.data == null)
                    {
                        handler.sendEmptyMessage(0);
                        return;
                    }
                    int resultCode = simpleModel.data.result_code;
                    // The server's code is forwarded as msg.what unchanged: 14 means success, 15
                    // means failure, and 9 means the token expired. Any other code is sent as 15.
                    // An empty or unreadable response is sent as 0.
                    if (resultCode == 14)
                        handler.sendEmptyMessage(resultCode);
                    else if (resultCode == 15)
                        handler.sendEmptyMessage(resultCode);
                    else if (resultCode == 9)
                        handler.sendEmptyMessage(resultCode);
                    else
                        handler.sendEmptyMessage(15);
                } else
                    handler.sendEmptyMessage(0);
            }

        }.start();
    }

    /**
     * Built on the main thread, so handleMessage runs there and can show toasts and finish the
     * activity; the worker thread in report only posts codes to it.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(android.os.Message msg)
        {
            switch (msg.what)
            {
                case 14:
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(NoteReportActivity.this, getString(R.string.report_ok));
                    // After a successful report the screen closes and returns the user to whatever
                    // opened it.
                    NoteReportActivity.this.finish();
                    break;

                case 15:// 获取数据失败，请重试
                case 0:// 连接服务器失败，请重试
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(NoteReportActivity.this,
                            getString(R.string.operate_fail));
                    break;
                case 9://token失效，跳转到登陆页面
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    MyHelper.ShowToast(NoteReportActivity.this,
                            getString(R.string.token_relogin));
                    loginOut();
                    break;
            }
        }
    };
}
