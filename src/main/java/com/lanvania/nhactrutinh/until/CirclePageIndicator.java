/*
 * Draws a row of page dots for a ViewPager. setViewPager attaches a listener that stores the
 * selected page in currentPage and redraws; onMeasure sizes the view from the page count, radius
 * and spacing; onDraw centres the row inside the padding. Until setViewPager is called the page
 * count is zero, so the view measures to its padding plus one dot's height and draws nothing.
 */
package com.lanvania.nhactrutinh.until;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One dot per page of a ViewPager, centred horizontally: the current page's dot is filled white,
 * the others are grey outlines. It follows the pager's page changes once setViewPager is called.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    /** Distance between the centres of two neighbouring dots. */
    private final float spacing;
    private ViewPager viewPager;
    private int currentPage;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            currentPage = position;
            invalidate();
        }
    };

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Four dp in pixels; at density 2 this gives radius 8 and spacing 24, leaving one radius
        // of space between the edges of neighbouring dots.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        spacing = radius * 3;
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        // One dp of stroke, but never thinner than one pixel.
        strokePaint.setStrokeWidth(Math.max(1f, density));
        strokePaint.setColor(Color.parseColor("#9E9E9E"));
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        viewPager.addOnPageChangeListener(pageListener);
        // Taken from the pager here because the listener only reports later page changes.
        currentPage = viewPager.getCurrentItem();
        // The measured width depends on the page count, so a new pager needs a new layout pass.
        requestLayout();
        invalidate();
    }

    private int getPageCount() {
        // Once a pager is attached, it must already have an adapter.
        return viewPager == null ? 0 : viewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        float available = getWidth() - getPaddingLeft() - getPaddingRight();
        // With width 200, no padding, 3 pages and spacing 24: firstX = (200 - 48) / 2 = 76, so the
        // dots sit at 76, 100 and 124, centred on 100.
        float firstX = getPaddingLeft() + (available - (count - 1) * spacing) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float cx = firstX + i * spacing;
            if (i == currentPage) {
                canvas.drawCircle(cx, cy, radius, fillPaint);
            } else {
                // A stroke is centred on its path, so taking half the stroke width off the radius
                // keeps the outline's outer edge at radius, the same size as the filled dot.
                canvas.drawCircle(cx, cy, radius - strokePaint.getStrokeWidth() / 2f, strokePaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getPageCount();
        // For 3 pages, radius 8 and spacing 24: 2 * 24 + 16 = 64 px; resolveSize then lets the
        // parent's measure spec cap or replace it.
        int dotsWidth = count == 0 ? 0 : (int) Math.ceil((count - 1) * spacing + 2 * radius);
        int width = getPaddingLeft() + getPaddingRight() + dotsWidth;
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }
}
