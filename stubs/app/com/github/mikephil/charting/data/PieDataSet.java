// Stand-in for MPAndroidChart's PieDataSet (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The entries of a pie chart with their slice colors and the gap between slices. */
public class PieDataSet {

    private static final int DEFAULT_COLOR = 0xFF8CEAFF;

    private final List<Entry> mEntries;
    private final String mLabel;
    private int[] mColors = new int[]{DEFAULT_COLOR};
    private float mSliceSpace = 0f;

    public PieDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
    }

    public void setColors(int[] colors) {
        mColors = colors == null || colors.length == 0 ? new int[]{DEFAULT_COLOR} : colors.clone();
    }

    /** Gap between slices in degrees. */
    public void setSliceSpace(float degrees) {
        mSliceSpace = Math.max(0f, degrees);
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    /** The color for the given slice index, cycling through the colors set. */
    public int getColor(int index) {
        return mColors[Math.abs(index) % mColors.length];
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public String getLabel() {
        return mLabel;
    }
}
