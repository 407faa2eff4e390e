/*
 * Shows a four-column grid of ad campaigns passed in through the "adlist" intent extra, below a
 * half-circle header view sized from the screen. onCreate builds the header and creates a native
 * ad handler for the fixed unit, asking for eight ads. It attaches the adapter only when the
 * passed list has entries. Each bound grid row is registered with that handler and its icon is
 * downloaded in the background. The row's Holder keeps the bound position so that a late download
 * is discarded. onAdLoaded replaces the adapter's list with what the handler delivers, and
 * onDestroy releases the handler.
 */
package com.android.batteryinfo.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.batteryinfo.utils.ImageLoadTask;
import com.android.batteryinfo.view.HalfCirleViews;
import com.hdd.batterymaster.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MvNativeHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 九宫格显示活动
 */

public class NativeAdActivity extends BaseActivity implements MvNativeHandler.NativeAdListener {

    private static final String AD_UNIT_ID = "50529";
    private AdGridAdapter adGridAdapter;
    private MvNativeHandler nativeHandle;
    private GridView adGridView;
    /**
     * Starts empty and is replaced by the intent's list when one is passed. The adapter is given
     * this same list object through setData.
     */
    List<Campaign> list = new ArrayList<Campaign>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.native_ad_activity);
        initView();
        // The extra must be a List. Because the generic cast is unchecked, a list holding
        // something other than Campaign fails only when an element is read in getView, not here.
        if (getIntent().getSerializableExtra("adlist") != null)
            list = (List<Campaign>) getIntent().getSerializableExtra("adlist");
        LinearLayout huLayout = (LinearLayout) findViewById(R.id.layout_hu);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        // The header takes the full display width and three eighths of the height, with the
        // integer division done first. A 1920-pixel height gives 1920 / 8 * 3 = 720, and a height
        // of 1001 gives 125 * 3 = 375.
        HalfCirleViews halfCirleViews = new HalfCirleViews(this, display.getWidth(), display.getHeight() / 8 * 3);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        halfCirleViews.setLayoutParams(params);
        huLayout.addView(halfCirleViews);

        Map<String, Object> properties = MvNativeHandler.getNativeProperties(AD_UNIT_ID);
        // Eight campaigns fill two rows of the four-column grid.
        properties.put("ad_num", 8);
        nativeHandle = new MvNativeHandler(properties, this);
        nativeHandle.setAdListener(this);

        adGridView = (GridView) findViewById(R.id.recommend_grid);
        adGridView.setNumColumns(4);
        adGridAdapter = new AdGridAdapter();

        // With no passed list, or an empty one, the grid gets no adapter here.
        if (list != null && list.size() > 0) {
            adGridView.setAdapter(adGridAdapter);
            adGridAdapter.setData(list);
            adGridAdapter.notifyDataSetChanged();
        }

    }

    private void initView() {
        findViewById(R.id.img_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (nativeHandle != null)
            nativeHandle.release();
    }

    private void loadNative() {
        nativeHandle.load();
    }

    @Override
    public void onAdLoaded(List<Campaign> list, int requestId) {
        adGridAdapter.setData(list);
        adGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdLoadError(String s) {

    }

    @Override
    public void onAdClick(Campaign campaign) {

    }

    @Override
    public void onAdFramesLoaded(List<Frame> list) {

    }

    /**
     * Reuses the Holder stored in a recycled row's tag, or creates and stores one on first
     * inflation. position is overwritten on every bind so the icon callback can tell whether the
     * row still shows the item that started the download.
     */
    private Holder getHolder(View view, int position) {
        Holder holder = (Holder) view.getTag();
        if (holder == null) {
            holder = new Holder(view, position);
            view.setTag(holder);
        }
        holder.position = position;
        return holder;
    }

    private class Holder {
        ImageView appIcon;
        TextView appName;
        SimpleRatingBar ratingBar;
        int position;

        public Holder(View view, int position) {
            appIcon = (ImageView) view.findViewById(R.id.app_icon);
            appName = (TextView) view.findViewById(R.id.app_name);
            ratingBar = (SimpleRatingBar) view.findViewById(R.id.rating_bar);
            this.position = position;
        }
    }

    /**
     * Backs the grid with the current campaign list. A null list counts as zero items.
     */
    public class AdGridAdapter extends BaseAdapter {
        private List<Campaign> data;

        public void setData(List<Campaign> data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data == null ? 0 : data.size();
        }

        @Override
        public Campaign getItem(int position) {
            return data == null ? null : data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Inflated with no parent, so layout parameters on the item layout's root are not
                // applied from a parent.
                convertView = getLayoutInflater().inflate(R.layout.grid_item_mv_ad, null);
            }
            final Holder holder = getHolder(convertView, position);
            final Campaign item = getItem(position);

            holder.appName.setText(item.getAppName());
            new ImageLoadTask(item.getIconUrl()) {
                @Override
                public void onRecived(Drawable drawable) {
                    // A download that ends after the row was bound to another position is dropped.
                    if (holder.position == position)
                        holder.appIcon.setImageDrawable(drawable);
                }
            }.execute();
            holder.ratingBar.setRating((float) item.getRating());//设置评分
            // Ties the row view to this campaign in the handler. This is done on every bind
            // because a recycled row may now show a different campaign.
            nativeHandle.registerView(convertView, item);
            return convertView;
        }
    }
}
