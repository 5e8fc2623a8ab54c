/*
 * Base for fragments that builds per-activity helpers on attach and offers shared actions over
 * them. onAttach creates the server-data helper, the database access, the loading dialog and the
 * Bluetooth helper, and reads the stored ucode. The other methods expect onAttach to have run, and
 * because they call getActivity(), the fragment must still be attached. Logout, starting and
 * stopping the Bluetooth service, broadcasts and the lock query all build on those fields.
 */
package com.altalix.zej2.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.altalix.zej2.activity.LoginActivity;
import com.altalix.zej2.application.MyApplication;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.BluetoothUtil;
import com.altalix.zej2.business.GetServerData;
import com.altalix.zej2.db.DBDao;
import com.altalix.zej2.dialog.LoadingDialog;
import com.altalix.zej2.io.SPHelper;
import com.altalix.zej2.models.GetDevListModel;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.MyHelper;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Fragment活动基类
 *
 */
public class BaseFragment extends Fragment {

    public static Context context;

    public static Context getContextObject() {
        return context;
    }

    public GetServerData getServerData;

    public Intent intent = new Intent();

    public Gson gson = new Gson();
    public LoadingDialog loadingDialog;
    public BluetoothUtil bluetoothUtil;

    public String ucode;
    public DBDao dbDao;

    /**
     * 广播消息
     *
     * @param action
     */
    private void sendMyBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        getActivity().sendBroadcast(intent);
    }

    /**
     * 广播数据更新
     *
     * @param action
     * @param state
     */
    public void broadcastUpdate(final String action, int state) {
        // Receivers get the action as the intent action and the integer under the "state" extra.
        final Intent intent = new Intent(action);
        intent.putExtra("state", state);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getServerData = new GetServerData(activity);
        dbDao = new DBDao(activity.getBaseContext());
        loadingDialog = new LoadingDialog(activity);
        bluetoothUtil = BluetoothUtil.getInstance(activity);
        // ucode is read only once here, so later changes to the stored value, including loginOut
        // clearing it, do not update this field.
        ucode = SPHelper.getString(activity, Constants.UCODE, null);
    }

    /**
     * 退出登录
     */
    public void loginOut() {
        // The application's activity list is emptied first, then the stored ids and the local
        // user, device and convenient-lock records are deleted, and the login screen is shown
        // last.
        MyApplication.Instance.removeAllActivity();
        SPHelper.putString(getActivity(), Constants.UCODE, null);
        SPHelper.putString(getActivity(), Constants.UID, null);
        dbDao.deleteUser();
        dbDao.deleteDev();
        dbDao.deleteConvenientLock();
        MyHelper.showActivity(LoginActivity.class, true);
    }

    public void startServer() {

        // The Bluetooth service is started only when Bluetooth is on; otherwise the call does
        // nothing.
        if (bluetoothUtil.isBluetoothEnabled()) {//蓝牙已经打开
            final Intent i = new Intent(getActivity(), BlueService.class);
            getActivity().startService(i);
        }
    }

    public void stopServer() {
        Intent i = new Intent(getActivity(), BlueService.class);
        getActivity().stopService(i);
    }

    public ArrayList<GetDevListModel> getMyLocks() {
        ArrayList<GetDevListModel> devs = null;
        // Returns null, not an empty list, when MyHelper.isEmptyStr reports ucode empty, so
        // callers must check for null.
        if (!MyHelper.isEmptyStr(ucode))
            devs = dbDao.getECLockList(ucode, 2);
        return devs;
    }
}
