// Stand-in for MPAndroidChart's Legend (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** How the chart's legend is drawn. */
public class Legend {

    public enum LegendPosition {
        RIGHT_OF_CHART
    }

    private int mTextColor = Color.BLACK;
    private LegendPosition mPosition = LegendPosition.RIGHT_OF_CHART;
    private float mYEntrySpace = 0f;
    private float mYOffset = 0f;

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    /** Extra space between legend entries, in dp. */
    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    /** Vertical offset of the legend, in dp. */
    public void setYOffset(float offset) {
        mYOffset = offset;
    }

    public float getYOffset() {
        return mYOffset;
    }
}
