// Stand-in for MPAndroidChart's ChartData (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.PercentFormatter;

import java.util.ArrayList;
import java.util.List;

/** The x labels and data sets of a chart, with how their values are written. */
public abstract class ChartData<T> {

    protected List<String> xVals;
    protected List<T> dataSets;

    private PercentFormatter mValueFormatter;
    private float mValueTextSize = 13f;
    private int mValueTextColor = Color.BLACK;

    protected ChartData(List<String> xVals, List<T> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<T>() : dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public void setValueFormatter(PercentFormatter f) {
        mValueFormatter = f;
    }

    /** May be null: no formatter set. */
    public PercentFormatter getValueFormatter() {
        return mValueFormatter;
    }

    /** Value text size in dp. */
    public void setValueTextSize(float sizeDp) {
        mValueTextSize = sizeDp;
    }

    public float getValueTextSize() {
        return mValueTextSize;
    }

    public void setValueTextColor(int color) {
        mValueTextColor = color;
    }

    public int getValueTextColor() {
        return mValueTextColor;
    }
}
