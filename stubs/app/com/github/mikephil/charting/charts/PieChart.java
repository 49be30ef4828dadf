// Stand-in for MPAndroidChart's PieChart (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.Collections;
import java.util.List;

/** A pie (donut) chart of one PieDataSet, with centre text, slice values and a legend on the right. */
public class PieChart extends View {

    private static final int EMPTY_COLOR = 0xFFCCCCCC;
    private static final int CENTER_TEXT_COLOR = 0xFF444444;
    private static final int DESCRIPTION_COLOR = Color.GRAY;
    private static final float LEGEND_TEXT_SIZE_DP = 9f;
    private static final float LEGEND_SQUARE_DP = 8f;
    private static final float DESCRIPTION_TEXT_SIZE_DP = 9f;

    private final Legend mLegend = new Legend();
    private final PercentFormatter mDefaultFormatter = new PercentFormatter();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mPieRect = new RectF();

    private PieData mData;
    private String mDescription = "";
    private String mCenterText = "";
    private float mCenterTextSizeDp = 12f;
    private float mHoleRadiusPercent = 50f;
    private float mTransparentCircleRadiusPercent = 55f;
    private boolean mUsePercentValues = false;
    private boolean mDrawSliceText = true;
    private float mOffsetLeft, mOffsetTop, mOffsetRight, mOffsetBottom;
    private float mPhase = 1f;
    private ValueAnimator mAnimator;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDescription(String description) {
        mDescription = description == null ? "" : description;
        invalidate();
    }

    /** Radius of the white hole, in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        mHoleRadiusPercent = percent;
        invalidate();
    }

    /** Outer radius of the translucent ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadiusPercent = percent;
        invalidate();
    }

    public void setCenterText(String text) {
        mCenterText = text == null ? "" : text;
        invalidate();
    }

    /** Centre text size in dp. */
    public void setCenterTextSize(float sizeDp) {
        mCenterTextSizeDp = sizeDp;
        invalidate();
    }

    /** Draw each slice's value as its percentage of the total. */
    public void setUsePercentValues(boolean usePercentValues) {
        mUsePercentValues = usePercentValues;
        invalidate();
    }

    /** Space left free around the pie, in dp; the legend goes in the right-hand space. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        mOffsetLeft = left;
        mOffsetTop = top;
        mOffsetRight = right;
        mOffsetBottom = bottom;
        invalidate();
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    public PieData getData() {
        return mData;
    }

    public Legend getLegend() {
        return mLegend;
    }

    /** Whether the x label of each slice is drawn on the slice. */
    public void setDrawSliceText(boolean drawSliceText) {
        mDrawSliceText = drawSliceText;
        invalidate();
    }

    /** Grows the slices from nothing to their full angles over the given time. */
    public void animateY(int durationMillis) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(Math.max(0, durationMillis));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mPhase = 0f;
        mAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float d = getResources().getDisplayMetrics().density;
        float left = getPaddingLeft() + mOffsetLeft * d;
        float top = getPaddingTop() + mOffsetTop * d;
        float right = getWidth() - getPaddingRight() - mOffsetRight * d;
        float bottom = getHeight() - getPaddingBottom() - mOffsetBottom * d;
        float radius = Math.min(right - left, bottom - top) / 2f;
        if (radius <= 0f) {
            return;
        }
        float cx = (left + right) / 2f;
        float cy = (top + bottom) / 2f;
        float holeR = radius * clampPercent(mHoleRadiusPercent) / 100f;
        float ringR = radius * clampPercent(mTransparentCircleRadiusPercent) / 100f;
        mPieRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        PieDataSet set = mData == null ? null : mData.getDataSet();
        List<Entry> entries = set == null ? Collections.<Entry>emptyList() : set.getEntries();
        List<String> xVals = mData == null ? Collections.<String>emptyList() : mData.getXVals();
        float sum = 0f;
        int nonZero = 0;
        for (Entry e : entries) {
            sum += Math.abs(e.getVal());
            nonZero += e.getVal() != 0f ? 1 : 0;
        }

        mPaint.setStyle(Paint.Style.FILL);
        // With no data or an all-zero total, this stub paints a plain grey disc; MPAndroidChart
        // instead shows its no-data text when no data is set.
        if (sum <= 0f) {
            mPaint.setColor(EMPTY_COLOR);
            canvas.drawCircle(cx, cy, radius, mPaint);
        } else {
            float space = nonZero > 1 ? set.getSliceSpace() : 0f;
            float angle = 270f;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = Math.abs(entries.get(i).getVal()) / sum * 360f * mPhase;
                if (sweep > space) {
                    mPaint.setColor(set.getColor(i));
                    canvas.drawArc(mPieRect, angle + space / 2f, sweep - space, true, mPaint);
                }
                angle += sweep;
            }
        }

        if (ringR > holeR) {
            mPaint.setColor(Color.argb(105, 255, 255, 255));
            canvas.drawCircle(cx, cy, ringR, mPaint);
        }
        if (holeR > 0f) {
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, holeR, mPaint);
        }

        if (sum > 0f) {
            drawValues(canvas, set, entries, xVals, sum, cx, cy, (holeR + radius) / 2f, d);
        }
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        if (mCenterText.length() > 0) {
            mTextPaint.setColor(CENTER_TEXT_COLOR);
            mTextPaint.setTextSize(mCenterTextSizeDp * d);
            drawCentred(canvas, mCenterText, cx, cy);
        }
        if (mDescription.length() > 0) {
            mTextPaint.setColor(DESCRIPTION_COLOR);
            mTextPaint.setTextSize(DESCRIPTION_TEXT_SIZE_DP * d);
            mTextPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - 4f * d,
                    getHeight() - getPaddingBottom() - 4f * d, mTextPaint);
        }
        if (set != null) {
            // This stub always draws the legend to the right of the pie whenever a data set
            // exists, while MPAndroidChart places the legend according to the legend's position
            // setting.
            drawLegend(canvas, set, entries, xVals, cx + radius + 8f * d, cy, d);
        }
    }

    private void drawValues(Canvas canvas, PieDataSet set, List<Entry> entries, List<String> xVals,
                            float sum, float cx, float cy, float textRadius, float d) {
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mData.getValueTextSize() * d);
        mTextPaint.setColor(mData.getValueTextColor());
        float lineHeight = mTextPaint.getFontSpacing();
        PercentFormatter formatter = mData.getValueFormatter() != null
                ? mData.getValueFormatter() : mDefaultFormatter;
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            float share = Math.abs(e.getVal()) / sum;
            float sweep = share * 360f * mPhase;
            if (e.getVal() != 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float x = cx + (float) (textRadius * Math.cos(mid));
                float y = cy + (float) (textRadius * Math.sin(mid));
                String label = mDrawSliceText ? labelAt(xVals, e.getXIndex()) : "";
                // Without percent values this stub prints the raw number and skips the data's
                // value formatter, while MPAndroidChart passes the value through the formatter in
                // both modes.
                String value = mUsePercentValues
                        ? formatter.getFormattedValue(share * 100f) : String.valueOf(e.getVal());
                if (label.length() > 0) {
                    drawCentred(canvas, value, x, y - lineHeight / 2f);
                    drawCentred(canvas, label, x, y + lineHeight / 2f);
                } else {
                    drawCentred(canvas, value, x, y);
                }
            }
            angle += sweep;
        }
    }

    private void drawLegend(Canvas canvas, PieDataSet set, List<Entry> entries, List<String> xVals,
                            float x, float cy, float d) {
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTextSize(LEGEND_TEXT_SIZE_DP * d);
        mTextPaint.setColor(mLegend.getTextColor());
        float square = LEGEND_SQUARE_DP * d;
        float rowHeight = Math.max(square, mTextPaint.getFontSpacing()) + mLegend.getYEntrySpace() * d;
        float y = cy - rowHeight * entries.size() / 2f + mLegend.getYOffset() * d;
        for (int i = 0; i < entries.size(); i++) {
            float rowCentre = y + rowHeight / 2f;
            mPaint.setColor(set.getColor(i));
            canvas.drawRect(x, rowCentre - square / 2f, x + square, rowCentre + square / 2f, mPaint);
            drawCentred(canvas, labelAt(xVals, entries.get(i).getXIndex()),
                    x + square + 4f * d, rowCentre);
            y += rowHeight;
        }
    }

    private static String labelAt(List<String> xVals, int index) {
        String label = index >= 0 && index < xVals.size() ? xVals.get(index) : null;
        return label == null ? "" : label;
    }

    private static float clampPercent(float percent) {
        return Math.max(0f, Math.min(100f, percent));
    }

    /** Draws text at x (per the paint's alignment), vertically centred on y. */
    private void drawCentred(Canvas canvas, String text, float x, float y) {
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        canvas.drawText(text, x, y - (fm.ascent + fm.descent) / 2f, mTextPaint);
    }
}
