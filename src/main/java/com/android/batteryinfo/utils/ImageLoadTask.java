/*
 * Loads one image from a URL off the main thread and hands it to a subclass. doInBackground opens
 * and decodes the stream on AsyncTask's worker thread, and onPostExecute runs on the UI thread, so
 * onRecived may touch views. Like any AsyncTask instance, a task can be executed only once, so
 * each image needs a new task.
 */
package com.android.batteryinfo.utils;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * 后台读取图片，在界面线程交给 onRecived；读不到时为 null
 */

public abstract class ImageLoadTask extends AsyncTask<Void, Void, Drawable> {
    private String url;

    public ImageLoadTask(String url) {
        this.url = url;
    }

    @Override
    protected Drawable doInBackground(Void... params) {
        try {
            InputStream inputStream = new URL(url).openStream();
            // The url doubles as the drawable's source name; a stream that can't be decoded as an
            // image gives null as well.
            Drawable drawable = Drawable.createFromStream(inputStream, url);
            inputStream.close();
            return drawable;
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        onRecived(drawable);
    }

    public abstract void onRecived(Drawable drawable);
}
