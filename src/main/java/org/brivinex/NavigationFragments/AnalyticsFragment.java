/*
 * Checks for a network on view creation and, if one is present, starts GetCounts; otherwise it
 * shows a toast and an empty list. GetCounts makes twelve server requests in order: one total and
 * three time-windowed counts for each of three categories. It fills a 4-by-3 array from them, or
 * returns null if any request fails. onPostExecute turns row i of that array into chart i, titled
 * from R.array.chart_titles. Slices follow CATEGORIES order, take their labels from
 * R.array.chart_categories and their colors from COLORS. ChartDataAdapter lets each ChartItem
 * build its own row view.
 */
package org.brivinex.NavigationFragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brivinex.Common;
import org.brivinex.GlobalVariable;
import org.brivinex.NavigationFragments.Chart.ChartItem;
import org.brivinex.NavigationFragments.Chart.PieChartItem;
import org.brivinex.R;
import org.brivinex.Server.ServerUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pie charts of how many scriptures, notes and books were shared: in all, in the last day, week
 * and month.
 */
public class AnalyticsFragment extends Fragment {
    /**
     * The index in this array is the column in counts and the slice position. It must line up with
     * the chart_categories labels and with COLORS.
     */
    static final String[] CATEGORIES = {GlobalVariable.CATEGORY_SCRIPTURES, GlobalVariable.CATEGORY_NOTE, GlobalVariable.CATEGORY_BOOKS};
    /**
     * These become counts rows 1 to 3, with row 0 for totals. chart_titles must list at most four
     * titles in that same order, because title i reads counts[i].
     */
    static final String[] TYPES = {GlobalVariable.TYPE_DAILY, GlobalVariable.TYPE_WEEKLY, GlobalVariable.TYPE_MONTHLY};
    /**
     * One slice color per category, in CATEGORIES order.
     */
    static final int[] COLORS = {0xFFFFD54F, 0xFF81C784, 0xFFF48FB1};
    ListView chartListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics, container, false);
        chartListView = (ListView) view.findViewById(R.id.chartListView);
        if (Common.isInternetAvailable(getActivity())) {
            new GetCounts(getActivity().getApplicationContext()).execute();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.ntwkErrorString), Toast.LENGTH_LONG).show();
        }
        return view;
    }

    /**
     * Counts per chart (total, daily, weekly, monthly) and per category; null when a reply is
     * missing or holds no count.
     */
    class GetCounts extends AsyncTask<String, String, float[][]> {
        Context co;

        GetCounts(Context context) {
            co = context;
        }

        @Override
        protected float[][] doInBackground(String... params) {
            // One timestamp is shared, so every windowed count is measured from the same moment.
            long now = System.currentTimeMillis();
            // Sized TYPES.length + 1 rows by CATEGORIES.length columns: with three of each, 4 rows
            // by 3 columns.
            float[][] counts = new float[TYPES.length + 1][CATEGORIES.length];
            try {
                for (int c = 0; c < CATEGORIES.length; c++) {
                    counts[0][c] = count(ServerUtils.getNumberTotal(co, CATEGORIES[c]));
                    for (int t = 0; t < TYPES.length; t++) {
                        counts[t + 1][c] = count(ServerUtils.getNumberCustom(co, CATEGORIES[c], now, TYPES[t]));
                    }
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
                return null;
            }
            return counts;
        }

        private float count(JSONObject json) throws JSONException {
            // getDouble throws JSONException when "message" is absent or not numeric. A numeric
            // string such as "12" is parsed to 12.0.
            return (float) json.getDouble("message");
        }

        @Override
        protected void onPostExecute(float[][] counts) {
            // The fragment may have been detached while the requests ran, and getResources and
            // getActivity need it attached.
            if (!isAdded()) {
                return;
            }
            if (counts == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.ntwkErrorString), Toast.LENGTH_LONG).show();
                return;
            }
            String[] titles = getResources().getStringArray(R.array.chart_titles);
            List<String> labels = Arrays.asList(getResources().getStringArray(R.array.chart_categories));
            ArrayList<ChartItem> items = new ArrayList<>();
            for (int i = 0; i < titles.length; i++) {
                ArrayList<Entry> entries = new ArrayList<>();
                for (int c = 0; c < CATEGORIES.length; c++) {
                    // The second Entry argument is the x index, which pairs the value with
                    // labels.get(c).
                    entries.add(new Entry(counts[i][c], c));
                }
                PieDataSet dataSet = new PieDataSet(entries, titles[i]);
                dataSet.setColors(COLORS);
                dataSet.setSliceSpace(2f);
                items.add(new PieChartItem(new PieData(labels, dataSet), getActivity(), titles[i]));
            }
            chartListView.setAdapter(new ChartDataAdapter(getActivity(), items));
        }
    }

    static class ChartDataAdapter extends ArrayAdapter<ChartItem> {
        ChartDataAdapter(Context context, List<ChartItem> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Delegates building and recycling the row view to the item itself.
            return getItem(position).getView(position, convertView, getContext());
        }
    }
}
