// Stand-in for the ad SDK's native ad loader, which no registry serves and which is not rebuilt:
// it answers from INVENTORY, a list that is empty until a test or a try fills it.
package com.mobvista.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MvNativeHandler {
    public static final List<Campaign> INVENTORY = new ArrayList<Campaign>();

    private final Map<String, Object> properties;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private NativeAdListener listener;

    public MvNativeHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getNativeProperties(String unitId) {
        Map<String, Object> properties = new HashMap<String, Object>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Answers later on the main thread, with up to "ad_num" campaigns of the inventory. */
    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (INVENTORY.isEmpty()) {
                    listener.onAdLoadError("no campaigns");
                    return;
                }
                Object adNum = properties.get("ad_num");
                int count = adNum == null ? INVENTORY.size() : Math.min((Integer) adNum, INVENTORY.size());
                listener.onAdLoaded(new ArrayList<Campaign>(INVENTORY.subList(0, count)), 0);
            }
        });
    }

    public void registerView(View view, final Campaign campaign) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(campaign);
                }
            }
        });
    }

    public void release() {
        listener = null;
    }

    public interface NativeAdListener {
        void onAdLoaded(List<Campaign> list, int requestId);

        void onAdLoadError(String message);

        void onAdClick(Campaign campaign);

        void onAdFramesLoaded(List<Frame> list);
    }
}
