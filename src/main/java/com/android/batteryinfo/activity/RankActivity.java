/*
 * Ranks the apps whose services are running by their processes' CPU share, highest first. onCreate
 * shows a waiting dialog over an empty list, then rank runs on a worker thread and measures each
 * service through CoolingDownActivity's static helpers. The sorted rows go to the adapter on the
 * UI thread, and the adapter's callback dismisses the dialog, so it stays up until every service
 * has been measured.
 */
package com.android.batteryinfo.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.android.batteryinfo.adapter.CoolingAdapter;
import com.android.batteryinfo.model.CoolingPo;
import com.hdd.batterymaster.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 耗电排行：运行中服务的应用，按 CPU 占用从高到低
 */

public class RankActivity extends BaseActivity {
    /**
     * Shown in onCreate and closed only through the adapter's LoadingDiss callback once the
     * ranking arrives.
     */
    private ProgressDialog progressDialog;
    private CoolingAdapter coolingAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        findViewById(R.id.img_back).setOnClickListener(this);
        progressDialog = new ProgressDialog(RankActivity.this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(getResources().getString(R.string.text_waiting));
        progressDialog.show();
        coolingAdapter = new CoolingAdapter(RankActivity.this, new CoolingAdapter.LoadingDiss() {
            @Override
            public void dissmis() {
                progressDialog.dismiss();
            }
        });
        ((ListView) findViewById(R.id.list_view)).setAdapter(coolingAdapter);
        // Each service costs at least 250 ms of sampling, so the ranking is measured off the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                rank();
            }
        }).start();
    }

    private void rank() {
        // Integer.MAX_VALUE asks for every running service, with no cap on the list.
        List<ActivityManager.RunningServiceInfo> appProcessList = ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getRunningServices(Integer.MAX_VALUE);
        List<Float> cpuRates = new ArrayList<>();
        final List<CoolingPo> coolingPos = new ArrayList<>();
        for (ActivityManager.RunningServiceInfo appProcess : appProcessList) {
            // A pid of 0 means the service has no running process, so there is nothing to sample.
            if (appProcess.pid == 0) {
                continue;
            }
            float cpuQuotiety = CoolingDownActivity.getProcessCpuRate(appProcess.pid);
            // Only shares strictly between 0 and 100 are kept, so idle services and readings of
            // 100 or more are left off.
            if (cpuQuotiety > 0 && cpuQuotiety < 100) {
                // Each service is a row of its own, so a package running several services can
                // appear more than once.
                try {
                    CoolingPo coolingPo = CoolingDownActivity.getCoolingPo(this, appProcess.service.getPackageName(), cpuQuotiety);
                    // Insert behind every higher or equal share, so the list runs from the highest down.
                    int index = 0;
                    while (index < cpuRates.size() && cpuRates.get(index) >= cpuQuotiety) {
                        index++;
                    }
                    // cpuRates mirrors coolingPos index for index, so both insert at the same
                    // place; e.g. with 30 and 10 stored, a new 20 lands at index 1, and another 30
                    // also lands at index 1, after the first 30.
                    cpuRates.add(index, cpuQuotiety);
                    coolingPos.add(index, coolingPo);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
        // The adapter must be updated on the UI thread; setData also closes the dialog, even when
        // no service qualified.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coolingAdapter.setData(coolingPos);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }
}
