// Stand-in for MPAndroidChart's PieData (not served by any registry here): only the members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** Chart data of a pie chart: x labels and its single data set. */
public class PieData extends ChartData<PieDataSet> {

    public PieData(List<String> xVals, PieDataSet dataSet) {
        super(xVals, singleton(dataSet));
    }

    private static List<PieDataSet> singleton(PieDataSet dataSet) {
        List<PieDataSet> list = new ArrayList<PieDataSet>();
        if (dataSet != null) {
            list.add(dataSet);
        }
        return list;
    }

    /** The data set, or null if none was given. */
    public PieDataSet getDataSet() {
        return dataSets.isEmpty() ? null : dataSets.get(0);
    }
}
