/*
 * Shows CoolingPo rows (icon, app name and CPU text) in a ListView. It starts with no list, so the
 * view is empty until setData supplies rows. setData also fires the LoadingDiss callback, which
 * the owning screen uses to close its waiting dialog. Rows are recycled through a view holder kept
 * in each row view's tag.
 */
package com.android.batteryinfo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.batteryinfo.model.CoolingPo;
import com.hdd.batterymaster.R;

import java.util.List;

public class CoolingAdapter extends BaseAdapter {
    private Context context;
    /**
     * Called on every setData, so it must not be null.
     */
    private LoadingDiss loadingDiss;
    private List<CoolingPo> data;

    public CoolingAdapter(Context context, LoadingDiss loadingDiss) {
        this.context = context;
        this.loadingDiss = loadingDiss;
    }

    /**
     * Keeps the list, refreshes the list view and closes the screen's waiting dialog.
     */
    public void setData(List<CoolingPo> data) {
        // The list is kept by reference, not copied, so later changes to it show after the next
        // refresh.
        this.data = data;
        notifyDataSetChanged();
        loadingDiss.dissmis();
    }

    @Override
    public int getCount() {
        // A null list before the first setData counts as empty, so the list view can be attached
        // before data arrives.
        return data == null ? 0 : data.size();
    }

    @Override
    public CoolingPo getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row the parent's layout params
            // without adding it to the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cooling, parent, false);
            holder = new Holder();
            holder.icon = (ImageView) convertView.findViewById(R.id.img_icon);
            holder.appName = (TextView) convertView.findViewById(R.id.text_app_name);
            holder.cpu = (TextView) convertView.findViewById(R.id.text_cpu);
            // The holder rides in the tag, so recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        CoolingPo item = getItem(position);
        holder.icon.setImageDrawable(item.getIcon());
        holder.appName.setText(item.getAppName());
        holder.cpu.setText(item.getCpu());
        return convertView;
    }

    private static class Holder {
        ImageView icon;
        TextView appName;
        TextView cpu;
    }

    public interface LoadingDiss {
        void dissmis();
    }
}
