/*
 * Logs in on the backend and posts notes and books as the server's other users would. It then
 * opens the analytics drawer item and checks every chart row: one per chart title, the categories
 * as x values, and the server's counts as entries. A test with no network and a test with no
 * stored coupon both expect the network error toast and a list with no adapter.
 */
package org.brivinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Analytics shows pie charts of the counts per category: total, day, week and month. */
public class AnalyticsTest extends AppTestBase {

    /**
     * choose settles the background work it starts, so the adapter is already set when the list is
     * returned.
     */
    private ListView openAnalytics(String coupon) throws InterruptedException {
        NavigationActivity activity = home(coupon);
        choose(activity, R.id.analytics);
        return activity.findViewById(R.id.chartListView);
    }

    @Test
    public void analytics_chartsShowTheServersCountsPerCategory() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        for (int i = 0; i < 3; i++) {
            post("Notes_Time_Schedule", "couponcode", coupon, "note", "Note " + i, "timeschedule", "0");
        }
        for (int i = 0; i < 2; i++) {
            post("Books_Time_Schedule", "couponcode", coupon, "message", "Book " + i, "timeschedule", "0");
        }

        ListView charts = openAnalytics(coupon);

        ListAdapter adapter = charts.getAdapter();
        String[] titles = app.getResources().getStringArray(R.array.chart_titles);
        // Exactly one row per entry of chart_titles.
        assertEquals(titles.length, adapter.getCount());
        for (int i = 0; i < titles.length; i++) {
            // A null convert view makes the adapter build a fresh row, so each chart is read from
            // its own view.
            PieData data = ((PieChart) adapter.getView(i, null, charts).findViewById(R.id.chart)).getData();
            assertEquals(titles[i], data.getDataSet().getLabel());
            // Categories must be in resource order, because the i-th entry is compared with the
            // i-th category's count.
            assertEquals(Arrays.asList(app.getResources().getStringArray(R.array.chart_categories)), data.getXVals());
            List<Float> values = new ArrayList<>();
            for (Entry entry : data.getDataSet().getEntries()) {
                values.add(entry.getVal());
            }
            // Scriptures come by push, so the server counts none; everything was received just now.
            assertEquals(titles[i], Arrays.asList(0f, 3f, 2f), values);
        }
    }

    @Test
    public void analytics_withoutNetworkSaysSo() throws Exception {
        String coupon = logIn("Ann", "ann@church.example");
        // Clearing the active network makes the app's connectivity check fail before any request
        // is sent.
        noNetwork();
        ListView charts = openAnalytics(coupon);
        assertEquals(text(R.string.ntwkErrorString), ShadowToast.getTextOfLatestToast());
        // With no adapter, no chart rows were built.
        assertNull(charts.getAdapter());
    }

    @Test
    public void analytics_serverErrorShowsNoCharts() throws Exception {
        // Without a stored coupon every count request is refused by the server.
        ListView charts = openAnalytics("");
        assertEquals(text(R.string.ntwkErrorString), ShadowToast.getTextOfLatestToast());
        assertNull(charts.getAdapter());
    }
}
