/*
 * Runs a three-step firmware update for a standalone lock. It gets the .bin file named by the
 * LockVersionModel passed in the intent, reusing a cached copy whose MD5 matches or else
 * downloading it on a worker thread. It then streams the file to the device over Bluetooth and
 * shows the final result. The device drives the sending: readySendFile sends a header holding the
 * file's first 8 bytes, and each broadcast with state 1 asks for the 16-byte packet at an offset,
 * which startSendFile reads from the in-memory copy. The static flag Constants.DOALONELOCK_UPD
 * gates packet sending and is cleared whenever the flow ends, is cancelled or the screen is
 * destroyed.
 */
package com.altalix.zej2.devActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.altalix.zej2.R;
import com.altalix.zej2.activity.BaseActivity;
import com.altalix.zej2.ble.BlueService;
import com.altalix.zej2.ble.BluetoothLeClass;
import com.altalix.zej2.ble.Utils;
import com.altalix.zej2.dialog.Btn2BackDialog;
import com.altalix.zej2.fragment.UCUpgradeStep1;
import com.altalix.zej2.fragment.UCUpgradeStep2;
import com.altalix.zej2.fragment.UCUpgradeStep3;
import com.altalix.zej2.interfaces.MyAction;
import com.altalix.zej2.io.FileHelper;
import com.altalix.zej2.models.LockVersionModel;
import com.altalix.zej2.network.NetworkStatusHelper;
import com.altalix.zej2.network.NetworkStreamHelper;
import com.altalix.zej2.util.ConfigHelper;
import com.altalix.zej2.util.Constants;
import com.altalix.zej2.util.HexHelper;
import com.altalix.zej2.util.MD5;
import com.altalix.zej2.util.MyHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class AloneLockUpdBinActivity extends BaseActivity {


    private TextView tvTitle;
    private ImageView ivBack;
    private ImageView ivDownload;
    private ImageView ivSend;
    private ImageView ivUpdgrade;

    /**
     * On step 3 the back button and back key close the screen directly; on any other step they
     * open the cancel dialog first.
     */
    private int currentStep;//当前那步，1：下载,2:文件发送；3：升级结果

    Btn2BackDialog cancelDialog;

    private UCUpgradeStep1 step1;
    private UCUpgradeStep2 step2;
    private UCUpgradeStep3 step3;

    //传输数据
    private LockVersionModel lockVersionModel;

    /**
     * File length rounded up to a multiple of 1024 in readySendFile, e.g. 1500 bytes: 1500 % 1024
     * = 476, so 1024 - 476 = 548 is added, giving 2048.
     */
    public static int gFileLen;
    /**
     * Number of leading file bytes placed in the CMD41 header message.
     */
    int packageHeaderLen = 8;    //包文头长
    /**
     * Number of file bytes carried by each CMD42 data packet.
     */
    int packageLen = 16;    //包长
    String header = "";
    /**
     * Holds the whole update file in memory. reset() returns to position 0 because a
     * ByteArrayInputStream's mark starts at 0 and is never moved here, so every read starts again
     * from the file's beginning.
     */
    public static ByteArrayInputStream dfuFileStream = null;

    /**
     * Built in goStep1 from the version and MD5, so a later run for the same model finds the same
     * cached file name.
     */
    public static String upgrade_file_path = "";
    private String fileExtention = ".bin";
    public static String upgradeUrl = "";
    /**
     * Set when the download thread starts and cleared in the download completion callback.
     */
    public static boolean downloadingFile = false;
    private Runnable downloadingRunnable = null;
    private Thread downloadingThread = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alone_lock_upd_bin);
        addActivityList(this);
        // Registered before initData, because initData can go straight to goStep2, whose header
        // message makes the device reply through these broadcasts.
        registerBro();
        initView();
        initData();
    }

    private void initView() {
        tvTitle = findViewById(R.id.tvTitle);
        ivBack = findViewById(R.id.ivBack);
        ivDownload = findViewById(R.id.ivDownload);
        ivSend = findViewById(R.id.ivSend);
        ivUpdgrade = findViewById(R.id.ivUpdgrade);
        step1 = findViewById(R.id.step1);
        step2 = findViewById(R.id.step2);
        step3 = findViewById(R.id.step3);


        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentStep == 3) {
                    Constants.DOALONELOCK_UPD = false;
                    setResult(1);
                    AloneLockUpdBinActivity.this.finish();
                } else {
                    cancelDialog();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first event of a held key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            if (currentStep == 3) {
                Constants.DOALONELOCK_UPD = false;
                setResult(1);
                AloneLockUpdBinActivity.this.finish();
            } else {
                cancelDialog();
            }
            // Returning true consumes the back key, so the activity is not finished by the default
            // handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * 接收lockVersionModel
     */
    private void initData() {
        Constants.DOALONELOCK_UPD = true;
        // Without this extra no step starts and nothing is downloaded or sent.
        lockVersionModel = (LockVersionModel) getIntent().getSerializableExtra("LockVersionModel");
        if (lockVersionModel != null) {
            goStep1();
        }
    }

    private void goStep1() {
        Constants.DOALONELOCK_UPD = true;
        currentStep = 1;
        tvTitle.setText(R.string.upd_title1);
        ivDownload.setImageResource(R.drawable.downloading);
        ivSend.setImageResource(R.drawable.send);
        ivUpdgrade.setImageResource(R.drawable.upgrade);
        step1.show();
        step2.hide();
        step3.hide();
        downloadingRunnable = null;

        //开始下载
        upgradeUrl = lockVersionModel.url;

        // E.g. version "1.2" with MD5 "ab12" gives AppUpdatePath + "/1.2_ab12.bin".
        upgrade_file_path = ConfigHelper.AppUpdatePath + "/" + lockVersionModel.version + "_" + lockVersionModel.md5 + fileExtention;

        //文件已经存在
        String existingMd5 = FileHelper.IsFileExit(upgrade_file_path) ? MD5.md5ForFile(upgrade_file_path) : null;
        if (!MyHelper.isEmptyStr(existingMd5) && existingMd5.equalsIgnoreCase(lockVersionModel.md5)) {
            goStep2();
        } else {
            // The network is checked only when a download is needed; with no network the method
            // returns and step 1 stays on screen with nothing running.
            if (!NetworkStatusHelper.IsNetworkAvailable(this)) {
                MyHelper.ShowToast(this, getString(R.string.check_network));
                return;
            }
            startDownloading();
        }
    }

    /**
     * 取消下载
     */
    public void cancelDownloading() {
        // The shared cancel flag on NetworkStreamHelper is set before the thread is interrupted;
        // the thread reference is dropped so a new one can be created.
        NetworkStreamHelper.bCancelDownloadFile = true;
        if (downloadingThread != null) {
            downloadingThread.interrupt();
            downloadingThread = null;
        }
    }

    /**
     * 下载文件
     */
    private void startDownloading() {
        // Stops any earlier download first, so only one thread at a time writes to
        // upgrade_file_path.
        cancelDownloading();
        downloadingThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloadingFile = true;
                    NetworkStreamHelper.disconnect();
                    // The first callback reports progress as (total length, current length); the
                    // second runs once the download finishes.
                    NetworkStreamHelper.DownloadFile(upgradeUrl, upgrade_file_path, new MyAction() {
                        @Override
                        public void OnAction(final Object param1, final Object param2) {
                            super.OnAction(param1, param2);
                            downloadingRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    // Both values arrive as objects, are parsed as longs and then
                                    // cast to int for the progress view.
                                    final long totalLen = Long.parseLong(param1.toString());
                                    final long curLen = Long.parseLong(param2.toString());
                                    step1.updateProgress((int) curLen, (int) totalLen);
                                    Log.e("TAG", "------download curLen:" + curLen);
                                }
                            };
                            // The callback runs on the download thread, so the view update is
                            // handed to handler.
                            handler.post(downloadingRunnable);
                        }
                    }, new MyAction() {
                        @Override
                        public void OnAction() {
                            super.OnAction();
                            downloadingFile = false;
                            String md5 = MD5.md5ForFile(upgrade_file_path);
                            Log.e("TAG", "------md5:" + md5);
                            // The downloaded file must match the model's MD5 before sending
                            // starts; an empty or different hash leaves step 1 showing its failure
                            // content.
                            if (MyHelper.isEmptyStr(md5) || !md5.equalsIgnoreCase(lockVersionModel.md5)) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        step1.showFailContent();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        goStep2();
                                    }
                                });
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        downloadingThread.start();
    }

    /**
     * 文件发送
     */
    private void goStep2() {
        currentStep = 2;
        tvTitle.setText(R.string.upd_title2);
        ivDownload.setImageResource(R.drawable.download);
        ivSend.setImageResource(R.drawable.sending);
        ivUpdgrade.setImageResource(R.drawable.upgrade);
        step1.hide();
        step2.show();
        step3.hide();

        // The header goes out before sendingFileAction is replaced, and the progress callback is
        // set anew on each entry into step 2.
        readySendFile();
        //进度回调
        BluetoothLeClass.sendingFileAction = new MyAction() {
            @Override
            public void OnAction(Object param1, Object param2) {
                super.OnAction(param1, param2);
                final long totalLen = Long.parseLong(param1.toString());
                final long curLen = Long.parseLong(param2.toString());
                Log.e("TAG", "------send curLen:" + curLen);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        step2.updateProgress((int) curLen, (int) totalLen);
                    }
                });
            }
        };
    }

    /**
     * 准备发送文件
     */
    private void readySendFile() {
        try {
            File file = new File(upgrade_file_path);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                // available() is taken as the full file length and sizes the buffer read in one
                // call.
                int iFileLen = fis.available();
                byte[] dfuFileData = new byte[iFileLen];
                fis.read(dfuFileData);

                dfuFileStream = new ByteArrayInputStream(dfuFileData);
                fis.close();

                gFileLen = iFileLen;
                // 1024 is added to the length, less its remainder modulo 1024.
                gFileLen += 1024 - gFileLen % 1024;//按1024对齐

                byte[] headerData = new byte[packageHeaderLen];
                // Only the first 8 bytes are read for the header; reset() puts the stream back at
                // position 0 for the packet reads.
                dfuFileStream.read(headerData, 0, packageHeaderLen);
                dfuFileStream.reset();

                // The header message is CMD41_HEADER followed by the hex of those 8 bytes, passed
                // through HexHelper.addNAfter with 32 and "F".
                String header = Constants.CMD41_HEADER + HexHelper.addNAfter(HexHelper.bytesToHexString(headerData), 32, "F");
                Log.e("TAG", "header---" + header);
                Utils.sendMymsg(HexHelper.HexString2Bytes(header), this, BlueService.currentDevice);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void startSendFile(String result) {
        // Returns when the reply is empty, shorter than 10 characters (characters 6 to 9 are
        // needed below) or after the flow has ended and cleared the flag.
        if (MyHelper.isEmptyStr(result) || !Constants.DOALONELOCK_UPD || result.length() < 10) {
            return;
        }
        // Characters 6 to 9 are the requested offset as four hex digits; e.g. "0010" gives 16, so
        // file bytes 16 to 31 are sent, and startTagDigit is "10", the low byte only.
        String startTag = result.substring(6, 10);
        String startTagDigit = result.substring(8, 10);
        int sTag = Integer.parseInt(startTag, 16);
        // A requested offset of 8 or less is sent as offset 0, so that packet starts at the very
        // beginning of the file.
        if (sTag <= 8) {
            sTag = 0;
        }
        dfuFileStream.skip(sTag);
        byte[] dfuData = new byte[packageLen];
        // Near the end of the file fewer than 16 bytes may be read; the untouched array entries
        // stay 0.
        dfuFileStream.read(dfuData, 0, packageLen);
        dfuFileStream.reset();

        Integer sum = 0;
        Integer checkDigit = 0;
        // The check byte is the sum of the 16 bytes as unsigned values modulo 256; e.g. a sum of
        // 0x1A3 gives 0xA3.
        for (int i = 0; i < dfuData.length; i++) {
            sum += Integer.parseInt(HexHelper.toHex(dfuData[i]), 16);
            checkDigit = sum % 256;
        }
        Log.e("TAG", "------,sTag:" + sTag + ",checkDigit:" + Integer.toHexString(checkDigit));


        String sCheckDigit = "" + Integer.toHexString(checkDigit);
        // Keeps the check byte at two hex digits, e.g. 0x05 becomes "5" and then "05".
        if (sCheckDigit.length() < 2) {
            sCheckDigit = "0" + sCheckDigit;
        }
        //包体：起始节点2位，校验位2位，之后是包内容
        String packageBody = Constants.CMD42_HEADER + HexHelper.addNAfter(startTagDigit + sCheckDigit + HexHelper.bytesToHexString(dfuData), 32, "F");
        Log.e("TAG", "packageBody---" + packageBody);
        Utils.sendMymsg(HexHelper.HexString2Bytes(packageBody), this, BlueService.currentDevice);
    }

    /**
     * 设置成功，失败，判断是否要重新升级
     *
     * @param iResult
     */
    private void goStep3(final int iResult) {
        // Clearing the flag first makes startSendFile ignore any later state 1 broadcast.
        Constants.DOALONELOCK_UPD = false;
        currentStep = 3;
        tvTitle.setText(R.string.upd_title3);
        ivDownload.setImageResource(R.drawable.download);
        ivSend.setImageResource(R.drawable.send);
        ivUpdgrade.setImageResource(R.drawable.upgrading);
        step1.hide();
        step2.hide();
        step3.show();


        // Only 1 and -1 are passed in this class; any other value leaves step 3 without a success
        // or failure view.
        if (iResult == 1) {
            step3.showSuccess();
        } else if (iResult == -1) {
            step3.showFail();
        }

        //删除已经下载的
        FileHelper.DeleteFile(upgrade_file_path, true);

        // Leaving from the result view sends the cancel command before finishing with result 1.
        step3.upgradeBackAction = new MyAction() {
            @Override
            public void OnAction() {
                super.OnAction();
                Constants.DOALONELOCK_UPD = false;
                cancelUpgrade();
                setResult(1);
                AloneLockUpdBinActivity.this.finish();
            }
        };
        // A retry sends the cancel command and restarts from step 1 after 200 ms.
        step3.upgradeFailRetryAction = new MyAction() {
            @Override
            public void OnAction() {
                super.OnAction();
                Constants.DOALONELOCK_UPD = false;
                cancelUpgrade();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goStep1();
                    }
                }, 200);
            }
        };
    }

    private void doResult(String result) {
        if (MyHelper.isEmptyStr(result)) {
            return;
        }

        // Only the OKCMD_00 and ERRORCMD_FF replies change state; other replies are ignored.
        if (result.equalsIgnoreCase(Constants.OKCMD_00)) {
            goStep3(1);
        } else if (result.equalsIgnoreCase(Constants.ERRORCMD_FF)) {
            goStep3(-1);
        }
    }


    private void registerBro() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.altalix.elvt.BLE_DOALONELOCK_UPGRAGEBIN");
        filter.addAction("com.altalix.elvt.BLE_DOALONELOCK_UPGRAGEBINDISCONNECT");
        // From Android 13 the receiver is registered as not exported, so other apps' broadcasts
        // cannot reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, filter);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_UPGRAGEBIN")) {
                int state = intent.getIntExtra("state", 0x00);
                // State 41, the reply to the header, is ignored; the device's next packet request
                // arrives as state 1.
                if (state != 41) {
                    if (state == 1) {//开始发送文件
                        final String result = intent.getStringExtra("RESULT");
                        startSendFile(result);
                    } else if (state == 42) {
                        final String result = intent.getStringExtra("RESULT");
                        // The final reply is held for 6000 ms before doResult moves to step 3.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doResult(result);
                            }
                        }, 6000);
                    }
                }
            } else if (action.equals("com.altalix.elvt.BLE_DOALONELOCK_UPGRAGEBINDISCONNECT")) {
                // A Bluetooth disconnect at any point ends the flow as a failure.
                goStep3(-1);
            }
        }
    };

    ///////////////////////////////判断显示提示对话框///////////////////
    private void cancelDialog() {
        // A new dialog is built on each call; the left (confirm) button sends the cancel command
        // and finishes with result 1, and the right button only dismisses it.
        cancelDialog = new Btn2BackDialog(this);
        cancelDialog.setDialogContent(getString(R.string.cancel_upgrade_dialogcontent), getString(R.string.confirm), getString(R.string.cancel));
        cancelDialog.leftBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Constants.DOALONELOCK_UPD = false;
                cancelDialog.dismiss();
                cancelUpgrade();
                setResult(1);
                AloneLockUpdBinActivity.this.finish();
            }
        });
        cancelDialog.rightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared flag, stops any download and unregisters the receiver added in
        // registerBro.
        Constants.DOALONELOCK_UPD = false;
        cancelDownloading();
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * 取消升级
     */
    private void cancelUpgrade() {
        // The cancel command is CMD43_HEADER passed through HexHelper.addNAfter with 38 and "F".
        String cancelBin = HexHelper.addNAfter(Constants.CMD43_HEADER, 38, "F");
        Log.e("TAG", "cancelBin---" + cancelBin);
        Utils.sendMymsg(HexHelper.HexString2Bytes(cancelBin), this, BlueService.currentDevice);
    }


    //////////////////////////////////////////打log//////////////////////////////////////////////////////////////
    String path1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/myfile1";
    String fileTitle = "logcat.txt";
    String path = path1 + "/" + fileTitle;
    File filelog;

    /**
     * Creates the folder myfile1 under the public Downloads folder (one level, via mkdir) and an
     * empty logcat.txt inside it if they do not exist yet.
     */
    private void creatLogFile() {
        File filelog1 = new File(path1);
        if (!filelog1.isDirectory()) {
            filelog1.mkdir();
        }

        filelog = new File(path);
        if (!filelog.exists()) {
            try {
                filelog.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
