/*
 * Renders one list row as a pie chart. The constructor keeps the data and the center label.
 * getView inflates the row layout or reuses a recycled one through a holder kept in the view tag.
 * On every call it then applies styling, percent-formatted values, legend placement and an
 * animation.
 */
package org.brivinex.NavigationFragments.Chart;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.formatter.PercentFormatter;

import org.brivinex.R;

/**
 * pie chart 출력 list item ( ListView )
 */
public class PieChartItem extends ChartItem {

	private String mCenterText;

	public PieChartItem(ChartData<?> cd, Context c, String chartName) {

		super(cd);

		mCenterText = chartName;
	}

	@Override
	public int getItemType() {
		return TYPE_PIECHART;
	}

	@Override
	public View getView(int position, View convertView, Context c) {

		ViewHolder holder = null;

		// Only a fresh view is inflated; a recycled convertView already carries its holder in the
		// tag, so the findViewById lookup is skipped.
		if (convertView == null) {
			
			holder = new ViewHolder();

			convertView = LayoutInflater.from(c).inflate(
					R.layout.list_item_chart, null);
			holder.chart = (PieChart) convertView
					.findViewById(R.id.chart);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 차트 설정
		holder.chart.setDescription("");
		holder.chart.setHoleRadius(52f);
		holder.chart.setTransparentCircleRadius(57f);
		holder.chart.setCenterText(mCenterText);
		holder.chart.setCenterTextSize(9f);

		// Percent mode turns slice values into shares of the total, which the PercentFormatter
		// below then prints with a percent sign.
		holder.chart.setUsePercentValues(true);
		holder.chart.setExtraOffsets(5, 10, 50, 10);

		mChartData.setValueFormatter(new PercentFormatter());
		mChartData.setValueTextSize(11f);
		mChartData.setValueTextColor(Color.BLUE);

		// The cast requires the data passed to the constructor to be PieData; any other ChartData
		// type throws ClassCastException here.
		holder.chart.setData((PieData) mChartData);

	    Legend l = holder.chart.getLegend();
	    l.setTextColor(Color.WHITE);
	    l.setPosition(Legend.LegendPosition.RIGHT_OF_CHART);
	    l.setYEntrySpace(0f);
	    l.setYOffset(0f);

		holder.chart.animateY(900);

		holder.chart.setDrawSliceText(false);
		holder.chart.setDescription("");
		return convertView;
	}

	private static class ViewHolder {
		PieChart chart;
	}

}
