/*
 * Shows the battery temperature, lists the apps behind running services with their CPU share, and
 * offers a one-time cooling action. A battery receiver, registered in onResume and removed in
 * onPause, updates the temperature text. A Timer calls getPid at once and then every minute on its
 * own thread. getPid samples each service's process through /proc, builds rows with getCoolingPo
 * and hands them to the adapter on the UI thread. The progress dialog shown in initView is
 * dismissed by the adapter's callback or by addPower. The "powerSave" flag in the "power"
 * preferences, which MainActivity clears in its onCreate, blocks a repeat of the cooling action.
 */
package com.android.batteryinfo.activity;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.batteryinfo.adapter.CoolingAdapter;
import com.android.batteryinfo.model.CoolingPo;
import com.android.batteryinfo.utils.CpuUtils;
import com.android.batteryinfo.utils.DoubleUtils;
import com.hdd.batterymaster.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CoolingDownActivity extends BaseActivity {
    /**
     * 电池温度
     */
    float batteryTemperature;
    /**
     * Id passed to showDialog. onCreateDialog builds the dialog for it, and the Activity keeps
     * that dialog, so the later showDialog in onClick shows the same object.
     */
    private final int PROGRESS_DIALOG_ID = 1;
    /**
     * 进度对话框
     */
    private ProgressDialog progressDialog;
    /**
     * 温度显示
     */
    TextView coolingNumText;
    Timer timer;
    ListView listView;
    CoolingAdapter coolingAdapter;
    /**
     * Replaced by a new list on every getPid run on the timer thread. The adapter receives it
     * later on the UI thread.
     */
    List<CoolingPo> coolingPos;
    /**
     * The battery broadcast gives temperature in tenths of a degree Celsius, so 312 shows as
     * 31.2°C. A missing extra shows 0.0°C.
     */
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        public void onReceive(Context ctxt, Intent intent) {
            int temperature = intent.getIntExtra("temperature", 0);
            batteryTemperature = temperature / 10f;
            coolingNumText.setText(batteryTemperature + "°C");

        }
    };
    List cpuRates = new ArrayList();
    TimerTask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cooling_down);
        initView();
        initData();
    }

    public void initView() {
        // The dialog stays up until the adapter's LoadingDiss callback runs or addPower is called.
        showDialog(PROGRESS_DIALOG_ID);
        coolingNumText = (TextView) findViewById(R.id.text_cooling_num);
        findViewById(R.id.text_cooling).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.list_view);
        coolingAdapter = new CoolingAdapter(CoolingDownActivity.this, new CoolingAdapter.LoadingDiss() {
            @Override
            public void dissmis() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
        listView.setAdapter(coolingAdapter);

    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            // Only this id builds a dialog; any other id returns null. Touching outside the dialog
            // does not close it.
            case PROGRESS_DIALOG_ID:
                progressDialog = new ProgressDialog(CoolingDownActivity.this);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setMessage(getResources().getString(R.string.text_waiting));
                return progressDialog;
        }
        return null;
    }

    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        // Registered on the application context, so onPause must unregister on that same context.
        // The sticky battery broadcast delivers a reading right away.
        getApplicationContext().registerReceiver(broadcastReceiver, intentFilter);

    }

    public void initData() {
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                getPid();
            }
        };
        // First run after a delay of 0, then every 60 000 ms. TimerTask runs on the timer's
        // background thread, which is why getPid posts the adapter update through runOnUiThread.
        timer.schedule(task, 0, 1000 * 60);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
            case R.id.text_cooling:
                final SharedPreferences sharedPreferences = getSharedPreferences("power", MODE_PRIVATE);
                // powerSave is set by the delayed task below. Once it is true, this button only
                // shows a toast until the "power" preferences are cleared.
                boolean isPower = sharedPreferences.getBoolean("powerSave", false);
                if (isPower) {
                    Toast.makeText(CoolingDownActivity.this,
                            getResources().getString(R.string.text_already_best), Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog(PROGRESS_DIALOG_ID);
                Handler mHandler = new Handler();
                // After 4000 ms the dialog is dismissed, the flag is committed and the screen
                // closes.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog == null) {
                            progressDialog = new ProgressDialog(
                                    CoolingDownActivity.this);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage(getResources().getString(
                                    R.string.text_clearing));
                        }
                        progressDialog.dismiss();
                        Toast.makeText(CoolingDownActivity.this,
                                getResources().getString(R.string.text_already_save), Toast.LENGTH_SHORT).show();
                        sharedPreferences.edit().putBoolean("powerSave", true).commit();
                        finish();
                    }
                }, 4000);

                break;
        }

    }


    /**
     * Takes two samples 250 ms apart and returns the process's ticks as a percentage of all CPU
     * ticks in that window. For example, 3 process ticks against 120 total ticks gives 100 * 3 /
     * 120 = 2.5. When both totals are equal, as when /proc/stat cannot be read, the float division
     * gives NaN or an infinity.
     */
    public static float getProcessCpuRate(int pid) {
        // 取得第一個時間(totalTime, startTime)
        float totalTime1 = getTotalCpuTime();
        float startTime = getAppCpuTime(pid);

        try {
            // Blocks the calling thread. getPid calls this once per service, so one pass takes at
            // least 250 ms for each service with a nonzero pid.
            Thread.sleep(250);
        } catch (Exception e) {
        }

        // 取得第二個時間(totalTime, endTime)
        float totalTime2 = getTotalCpuTime();
        float endTime = getAppCpuTime(pid);
        // 取樣兩個時間差, 計算出cpu使用率
        float cpuRate = 100 * (endTime - startTime)
                / (totalTime2 - totalTime1);
        return cpuRate;
    }

    /*
     * 讀出CPU使用的總時間
     */
    public static long getTotalCpuTime() {
        // The first line of /proc/stat is "cpu" followed by two spaces. The doubled space leaves
        // an empty element at index 1, so indices 2 to 8 are user, nice, system, idle, iowait, irq
        // and softirq. A file that cannot be read counts as 0 ticks.
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // A first line with fewer than nine fields throws ArrayIndexOutOfBoundsException, and a
        // non-numeric field throws NumberFormatException. Neither is caught here.
        return cpuInfos != null ? Long.parseLong(cpuInfos[2])
                + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8]) : 0;
    }

    /*
     * 讀出某pid的CPU佔用時間
     */
    public static long getAppCpuTime(int pid) {
        // /proc/" + pid + "/stat 紀錄程式佔用的cpu時間
        String[] cpuInfos = null;
        try {
            // A pid whose stat file is gone, such as a process that ended between the two samples,
            // yields 0 ticks.
            File fStat = new File("/proc/" + pid + "/stat");
            if (fStat.exists()) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
                String load = reader.readLine();
                reader.close();
                cpuInfos = load.split(" ");
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Fields 13 to 16 of /proc/<pid>/stat, counted from 0, are utime, stime, cutime and
        // cstime. The sum therefore includes CPU time of children the process has waited for.
        return cpuInfos != null ? Long.parseLong(cpuInfos[13])
                + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                + Long.parseLong(cpuInfos[16]) : 0;
    }

    /**
     * Runs on the timer thread. Each running service with a nonzero pid is sampled, and a pid
     * shared by several services is sampled and listed once per service. Rows are kept only for
     * rates strictly between 0 and 100, so NaN and infinite rates are dropped. A package that
     * cannot be resolved is skipped after its stack trace is printed.
     */
    public void getPid() {
        Map<Integer, String> pidMap = new HashMap<>();
        // Integer.MAX_VALUE asks for every running service the system will report.
        List<ActivityManager.RunningServiceInfo> appProcessList = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        coolingPos = new ArrayList<>();
        for (ActivityManager.RunningServiceInfo appProcess : appProcessList) {
            int pid = appProcess.pid; // pid

            if (pid != 0) {
                float cpuQuotiety = getProcessCpuRate(pid);
                if (cpuQuotiety > 0) {
                    cpuRates.add(cpuQuotiety);
                }
                if (cpuQuotiety > 0 && cpuQuotiety < 100) {
                    try {
                        coolingPos.add(getCoolingPo(this, appProcess.service.getPackageName(), cpuQuotiety));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        }

        if (coolingPos != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // coolingPos is a field, so this runnable uses whatever list the field holds
                    // when it runs on the UI thread.
                    coolingAdapter.setData(coolingPos);
                }
            });
        }

    }

    /**
     * One list row: the icon and label of the service's app and its CPU share. RankActivity
     * builds its rows here too.
     */
    public static CoolingPo getCoolingPo(Context context, String packageName, float cpuQuotiety)
            throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
        Drawable drawableIcon = info.loadIcon(pm);
        CoolingPo coolingPo = new CoolingPo();
        coolingPo.setIcon(drawableIcon);
        coolingPo.setAppName(info.loadLabel(pm).toString());
        // #.## keeps at most two decimals and drops trailing zeros: 3.14159 becomes "3.14%" and
        // 5.0 becomes "5%".
        DecimalFormat df = new DecimalFormat("#.##");
        coolingPo.setCpu(df.format(cpuQuotiety) + "%");
        return coolingPo;
    }

    /**
     * State kept between calls of getProcessCpuUsage. pCpu and aCpu hold the latest process and
     * total sums, and the o_ fields hold the sums from the call before. Each call therefore
     * measures the interval since the previous one.
     */
    private double pCpu = 0;
    private double aCpu = 0;
    private double o_pCpu = 0;
    private double o_aCpu = 0;

    /**
     * Returns "" when pid is not positive. The first call compares against zero, so it measures
     * from the counters' start. If the total has not moved, the rate stays 0 and the result is
     * "0.0%". Otherwise the rate is clamped to 0..100. For example, a process gain of 5 against a
     * total gain of 200 passes 500 and 200 to DoubleUtils.div, with 2 as its last argument.
     */
    public String getProcessCpuUsage(int pid) {
        String cpuUsage = "";
        double cpuRate = 0;
        if (pid > 0) {

            String[] cpuInfo = CpuUtils.getProcessCpuAction(pid);
            // When a read returns null, the old sum is kept, so that side's gain is 0.
            if (cpuInfo != null) {
                pCpu = Double.parseDouble(cpuInfo[1])
                        + Double.parseDouble(cpuInfo[2]);
            }
            cpuInfo = CpuUtils.getCpuAction();
            if (cpuInfo != null) {
                aCpu = 0;
                // Fields from index 2 onward are summed. aCpu is reset just before, so this sum
                // does not add to the previous call's sum.
                for (int i = 2; i < cpuInfo.length; i++) {
                    aCpu += Double.parseDouble(cpuInfo[i]);
                }
            }
            if ((aCpu - o_aCpu) != 0) {
                cpuRate = DoubleUtils.div(100.0 * (pCpu - o_pCpu),
                        (aCpu - o_aCpu), 2);
                if (cpuRate < 0) {
                    cpuRate = 0;
                } else if (cpuRate > 100) {
                    cpuRate = 100;
                }
            }
            o_pCpu = pCpu;
            o_aCpu = aCpu;
            cpuUsage = String.valueOf(cpuRate) + "%";
        }
        return cpuUsage;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the task and the timer stops further getPid runs. A run already in progress
        // still finishes.
        task.cancel();
        timer.cancel();
    }

    @Override
    public void addPower() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.addPower();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume on the same application context.
        getApplicationContext().unregisterReceiver(broadcastReceiver);
    }
}
