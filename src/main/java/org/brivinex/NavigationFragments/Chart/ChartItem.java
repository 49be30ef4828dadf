/*
 * Abstract base for list rows that draw a chart: it holds the chart data, and each subclass
 * reports its row type and builds the row view.
 */
package org.brivinex.NavigationFragments.Chart;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;

/**
 * ListView에 추가할 chart item class
 */
public abstract class ChartItem {

    protected static final int TYPE_PIECHART = 2;


    protected ChartData<?> mChartData;

    public ChartItem(ChartData<?> cd) {
        this.mChartData = cd;
    }

    public abstract int getItemType();
    public abstract View getView(int position, View convertView, Context c);

}
