/*
 * Draws a filled half disc in the primary colour at a fixed pixel size given in the constructor.
 * onMeasure ignores the parent's constraints and reports that size, and onDraw fills the lower
 * half of an oval centred on the top edge, so the flat side lies along the top.
 */
package com.android.batteryinfo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.hdd.batterymaster.R;

/**
 * 半圆背景：宽 width、高 height，下半个圆铺满整个宽度
 */

public class HalfCirleViews extends View {
    private int width;
    private int height;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HalfCirleViews(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        paint.setColor(context.getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The oval runs from -height to height, so its centre sits on the top edge; sweeping 180
        // degrees clockwise from 0, the 3 o'clock point, covers the lower half, and useCenter true
        // fills it as a sector.
        canvas.drawArc(new RectF(0, -height, width, height), 0, 180, true, paint);
    }
}
