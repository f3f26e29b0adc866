/*
 * Robolectric tests for the statistics screens and their parts. They cover the day summary with
 * its date picker, the two pie pages fed through a JavaScript bridge, the six-day chart, the
 * ranking tabs, the store filter, and the account check, plus the date dialog and RingView on
 * their own. Before each test the backend's orders are replaced by six orders at set offsets from
 * today's midnight, so every expected figure can be worked out by hand. top3 recomputes the week
 * and month rankings from those same orders, because their contents depend on the date the tests
 * run. Helpers read texts, reach private fields of the chart and the activity by reflection, and
 * settle waits until no OkHttp call is running, so a late reply cannot change a later step.
 */
package com.ixderio.haifu.haifu.application.statistics.statistics;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.application.statistics.account.StatisticAccountActivity;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.base.component.wheelview.dialog.StatisticSelectDateDialog;
import com.ixderio.haifu.haifu.base.component.wheelview.view.WheelView;
import com.ixderio.haifu.haifu.base.ui.RingView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StatisticsJobsTest extends AppTest {
    /**
     * Indexed by userId. Slot 0 is unused, and 1 to 5 match the user ids passed to order().
     */
    private static final String[] NAMES = {"", "王老板", "李店长", "张店员", "赵店员", "钱店员"};

    /** Orders on known days in place of the seed's (minutes before now, so they may fall on yesterday). */
    @Before
    public void orders() {
        // Removes the seeded orders so that only the six below count.
        backend.data.orders.clear();
        order(1, 3, 30, 0, 2, day(0) + 1000).discountAmount = 5;     // 张, WeChat, APP
        Order refunded = order(1, 2, 20, 1, 5, day(0) + 2000);        // 李, Alipay, QR code, 8 refunded
        // Status 5 with 8 refunded today. This gives the summary's refund of 8.00 and the
        // account's "￥8.00（1笔）", while the order's full 20 still counts as income.
        refunded.status = 5;
        refunded.refundAmount = 8;
        refunded.refundTime = day(0) + 3000;
        order(2, 4, 60, 2, 1, day(0) + 4000);                         // 赵 (store 2), bank card, 收银台
        order(1, 5, 45, 0, 4, day(1) + 3600000);                      // 钱 yesterday
        order(1, 3, 12, 0, 4, day(3) + 3600000);                      // 张 3 days ago, API (其他)
        order(1, 3, 100, 0, 2, day(8) + 1000);                        // 张 8 days ago
    }

    @Test
    public void daySummaryForTodayAPickedDayAndCancelBackToToday() {
        StatisticsActivity s = open("boss2017");
        assertEquals(label(0), text(s, R.id.tw_statistic_calendar));
        // Today: 3 orders, 30 + 20 + 60 = 110.00 income, 8.00 refunded.
        assertEquals(Arrays.asList("3", "110.00", "8.00"), summary(s));

        click(s, R.id.iv_statistic_calendar);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar picked = Calendar.getInstance();
        // The wheels are indexed from zero: the year wheel starts at 2010, the month index is
        // Calendar.MONTH itself, and the day index is the day of month minus 1.
        picked.setTimeInMillis(day(3));
        ((WheelView) dialog.findViewById(R.id.select_date_wheel_year_wheel)).setCurrentItem(picked.get(Calendar.YEAR) - 2010);
        ((WheelView) dialog.findViewById(R.id.select_date_month_wheel)).setCurrentItem(picked.get(Calendar.MONTH));
        ((WheelView) dialog.findViewById(R.id.select_date_day_wheel)).setCurrentItem(picked.get(Calendar.DAY_OF_MONTH) - 1);
        dialog.findViewById(R.id.select_date_sure).performClick();
        assertEquals(label(3), text(s, R.id.tw_statistic_calendar));
        // Three days ago there is only the order of 12.
        settle("the picked day", () -> summary(s).equals(Arrays.asList("1", "12.00", "0.00")));

        click(s, R.id.iv_statistic_calendar);
        // Cancelling the dialog returns the screen to today.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_date_cancel).performClick();
        assertEquals(label(0), text(s, R.id.tw_statistic_calendar));
        settle("today again", () -> summary(s).equals(Arrays.asList("3", "110.00", "8.00")));
    }

    @Test
    public void piesGetTheirOptionsFromTheBridgeThePagesCall() throws Exception {
        StatisticsActivity s = open("boss2017");
        WebView terminals = webView(s, 1);
        WebView payments = webView(s, 0);
        assertEquals("file:///android_asset/jsWeb/echart2.html", shadowOf(terminals).getLastLoadedUrl());
        // The terminal page is index 1 and loads echart2.html. Its onPageFinished is fired by
        // hand, and only after that is the payment page, index 0, checked for echart1.html.
        shadowOf(terminals).getWebViewClient().onPageFinished(terminals, shadowOf(terminals).getLastLoadedUrl());
        assertEquals("file:///android_asset/jsWeb/echart1.html", shadowOf(payments).getLastLoadedUrl());

        StatisticsActivity.WebAppInterface android = (StatisticsActivity.WebAppInterface) shadowOf(payments).getJavascriptInterface("Android");
        // Both pages share one bridge object.
        assertEquals(android, shadowOf(terminals).getJavascriptInterface("Android"));
        // Option 2 splits today's orders by terminal. Each slice label carries the amount, and its
        // value is that amount as a number.
        assertEquals(Arrays.asList("APP\n￥30.00=30.0", "二维码\n￥20.00=20.0", "收银台\n￥60.00=60.0"), slices(android.getPieChartOptions(2)));
        // The loading overlay stays up until the payment options, option 1, have been asked for,
        // and it goes away after that.
        waitFor("the overlay until page 1 reports", () -> s.findViewById(R.id.ll_loading).getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("微信\n￥30.00=30.0", "支付宝\n￥20.00=20.0", "银行卡\n￥60.00=60.0"), slices(android.getPieChartOptions(1)));
        waitFor("the overlay to end", () -> s.findViewById(R.id.ll_loading).getVisibility() == View.GONE);
    }

    @Test
    public void sixDayChartIsDrawnFromTheStandInsDays() throws Exception {
        StatisticsActivity s = open("boss2017");
        ChartView chart = (ChartView) s.findViewById(R.id.myView);
        String[] days = new String[6];
        // Labels run oldest first: index 0 is five days ago and index 5 is today, each shown as
        // the day of month followed by 日.
        for (int i = 0; i < 6; i++) days[i] = new SimpleDateFormat("dd", Locale.US).format(day(5 - i)) + "日";
        assertEquals(Arrays.asList(days), Arrays.asList((String[]) field(chart, "xLabels")));
        // From five days ago up to today: 0, 0, 12, 0, 45 (yesterday), 110. The order eight days
        // ago falls outside the six days.
        assertEquals(Arrays.asList(0.0, 0.0, 12.0, 0.0, 45.0, 110.0), Arrays.asList((Double[]) field(chart, "data")));
        // The y labels are an empty bottom label and the highest value, 110.
        assertEquals(Arrays.asList("", "110"), Arrays.asList((String[]) field(chart, "yLabels")));

        // a reply with no days at all (a new store) leaves every point empty
        ((Handler) field(s, "handler")).obtainMessage(202, new ArrayList<>()).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // With no days in the reply, all six points are null and the top label becomes "0".
        assertEquals(Arrays.asList(new Double[6]), Arrays.asList((Double[]) field(chart, "data")));
        assertEquals(Arrays.asList("", "0"), Arrays.asList((String[]) field(chart, "yLabels")));
    }

    @Test
    public void dateDialogOpensOnTheDayItIsGiven() {
        List<Integer> picked = new ArrayList<>();
        StatisticSelectDateDialog dialog = new StatisticSelectDateDialog(Robolectric.buildActivity(Activity.class).setup().get(),
                new StatisticSelectDateDialog.OnClickListener() {
                    public boolean onCancel() {
                        return false;
                    }

                    public boolean onSure(int year, int month, int day, long time) {
                        picked.addAll(Arrays.asList(year, month, day));
                        return false;
                    }
                });
        // Pressing sure without scrolling must report exactly the year, month and day the dialog
        // was shown with.
        dialog.show(2024, 1, 10);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_date_sure).performClick();
        assertEquals(Arrays.asList(2024, 1, 10), picked);
    }

    @Test
    public void ringChartDrawsEveryShareAtItsFinalSize() {
        RingView ring = new RingView(RuntimeEnvironment.getApplication());
        // A first measure at 0×0, then the real 700×400 measure and layout, so that drawing
        // happens at the final size.
        ring.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
        ring.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        ring.layout(0, 0, 700, 400);
        ring.setText("合计");
        // Values and labels come in pairs: 10 微信, 0 支付宝, 30 银行卡, 60 其他. The centre text 合计 is
        // drawn at x 175, a quarter of 700, and y 200, half of 400.
        ring.setFirAngle(10, "微信", 0, "支付宝", 30, "银行卡", 60, "其他");
        List<String> texts = drawnTexts(ring);
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("微信", "银行卡", "其他", "合计@175,200")));
        ring.setFirAngle(0, "微信", 0, "支付宝", 0, "银行卡", 0, "其他");
        assertTrue(drawnTexts(ring).contains("其他"));   // all zero: the last share takes the ring, nothing at NaN
    }

    @Test
    public void topThreeByDayWeekMonthForEmployeesAndStoresAndNoneForClerks() {
        StatisticsActivity s = open("boss2017");
        // By default the ranking covers today by employee. 钱's order from yesterday is left out.
        assertEquals(Arrays.asList("赵店员 60.00元", "张店员 30.00元", "李店长 20.00元"), ranking(s));
        Calendar week = Calendar.getInstance();
        week.setTimeInMillis(day(0));
        while (week.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) week.add(Calendar.DAY_OF_MONTH, -1);
        Calendar month = Calendar.getInstance();
        month.setTimeInMillis(day(0));
        month.set(Calendar.DAY_OF_MONTH, 1);

        assertEquals(top3(week.getTimeInMillis(), false), rank(s, R.id.ll_statistic_week));
        assertEquals(top3(month.getTimeInMillis(), false), rank(s, R.id.ll_statistic_month));
        assertEquals(top3(month.getTimeInMillis(), true), rank(s, R.id.tw_statistic_store));
        // After the store tab, the day tab ranks stores: store 2 has 60, and store 1 has 30 + 20 =
        // 50.
        assertEquals(Arrays.asList("二号店 60.00元", "一号店 50.00元"), rank(s, R.id.ll_statistic_day));
        assertEquals(Arrays.asList("赵店员 60.00元", "张店员 30.00元", "李店长 20.00元"), rank(s, R.id.tw_statistic_employee));

        // The store login gets no store tab, and its ranking holds only store 1's employees.
        StatisticsActivity store = open("store2017");
        assertEquals(View.GONE, store.findViewById(R.id.tw_statistic_store).getVisibility());
        assertEquals(Arrays.asList("张店员 30.00元", "李店长 20.00元"), ranking(store));
        StatisticsActivity clerk = open("clerk2017");
        assertEquals(View.GONE, clerk.findViewById(R.id.ll_statistic_order).getVisibility());
        // The clerk login gets no ranking block, and its summary matches 张店员's single order of 30
        // today.
        assertEquals(Arrays.asList("1", "30.00", "0.00"), summary(clerk));
    }

    @Test
    public void merchantPicksAStoreAndEveryFigureFollows() throws Exception {
        StatisticsActivity s = open("boss2017");
        assertEquals("全部门店", text(s, R.id.tw_storename));
        click(s, R.id.tw_storename);
        ShadowActivity.IntentForResult pick = shadowOf(s).getNextStartedActivityForResult();
        // Runs the real store picker from the intent the statistics screen started. It taps the
        // 二号店 row and hands the picker's result code and intent back.
        SelectStoreActivity select = Robolectric.buildActivity(SelectStoreActivity.class, pick.intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list_storeitem);
        waitFor("store list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        while (!texts(list.getAdapter().getView(row, null, list)).contains("二号店")) row++;
        list.performItemClick(null, row, row);
        shadowOf(s).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());

        assertEquals("二号店", text(s, R.id.tw_storename));
        // Store 2 today has one order of 60 with nothing refunded, and a single ranking row.
        settle("store 2", () -> summary(s).equals(Arrays.asList("1", "60.00", "0.00")) && ranking(s).size() == 1);
        assertEquals(Arrays.asList("赵店员 60.00元"), ranking(s));
        // In the chart only today has a value, 60.
        assertEquals(Arrays.asList(0.0, 0.0, 0.0, 0.0, 0.0, 60.0), Arrays.asList((Double[]) field(s.findViewById(R.id.myView), "data")));
        StatisticsActivity.WebAppInterface android = (StatisticsActivity.WebAppInterface) shadowOf(webView(s, 0)).getJavascriptInterface("Android");
        assertEquals(Arrays.asList("银行卡\n￥60.00=60.0"), slices(android.getPieChartOptions(1)));
        assertEquals(Arrays.asList("收银台\n￥60.00=60.0"), slices(android.getPieChartOptions(2)));
    }

    @Test
    public void accountCheckShowsTotalsAndChannelsForItsRangeAndEmployee() {
        StatisticsActivity s = open("boss2017");
        click(s, R.id.iv_statistic_switch);
        StatisticAccountActivity account = next(s, StatisticAccountActivity.class);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // The range label starts with today at 00:00:00 followed by a line break.
        assertTrue(text(account, R.id.tw_account_time).startsWith(f.format(day(0)) + "\n"));
        settle("today's account", () -> "￥110.00".equals(text(account, R.id.tw_total_income)));
        // Real pay 105 is the income of 110 minus the 5 discount. The refund is 8 over 1 order,
        // out of 3 orders in all.
        assertEquals(Arrays.asList("￥105.00", "￥5.00", "￥8.00（1笔）", "3笔"), totals(account));
        assertEquals(Arrays.asList("二维码 1笔 ￥20.00", "APP 1笔 ￥30.00", "收银台 1笔 ￥60.00", "其他 0笔 ￥0.00", "拉卡拉 0笔 ￥0.00"), channels(account));

        Dialog before = ShadowDialog.getLatestDialog();
        click(account, R.id.tw_account_employee);
        settle("employees", () -> ShadowDialog.getLatestDialog() != before);
        ListView employees = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int row = 0;
        while (!texts(employees.getAdapter().getView(row, null, employees)).contains("张店员")) row++;
        // The employee list offers 全部员工 as its first row.
        assertEquals("全部员工", texts(employees.getAdapter().getView(0, null, employees)).get(0));
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(row);
        assertEquals("张店员", text(account, R.id.tw_account_employee));
        settle("张's account", () -> "￥30.00".equals(text(account, R.id.tw_total_income)));
        // 张 today: income 30, minus the 5 discount, gives real pay 25, with no refunds and 1
        // order.
        assertEquals(Arrays.asList("￥25.00", "￥5.00", "￥0.00（0笔）", "1笔"), totals(account));

        click(account, R.id.tw_account_time);
        // Over seven days 张 has 30 + 12 = 42; the 100 from eight days ago falls outside. The order
        // of 12, whose terminal is 4, is counted under 其他.
        ShadowDialog.getLatestDialog().findViewById(R.id.bn_sevenday).performClick();
        settle("张's week", () -> "￥42.00".equals(text(account, R.id.tw_total_income)));
        assertEquals(Arrays.asList("￥37.00", "￥5.00", "￥0.00（0笔）", "2笔"), totals(account));
        assertEquals(Arrays.asList("二维码 0笔 ￥0.00", "APP 1笔 ￥30.00", "收银台 0笔 ￥0.00", "其他 1笔 ￥12.00", "拉卡拉 0笔 ￥0.00"), channels(account));
    }

    private StatisticsActivity open(String user) {
        MainActivity main = login(user, "abc12345");
        clickText(main, "统计");
        StatisticsActivity s = next(main, StatisticsActivity.class);
        // Ready when the order count is filled in and the chart holds 6 points.
        settle("the statistics", () -> !summary(s).get(0).isEmpty() && ((Double[]) field(s.findViewById(R.id.myView), "data")).length == 6);
        return s;
    }

    /** Waits for the condition with no call to the stand-in still running, so no late reply lands on a later step. */
    private static void settle(String what, BooleanSupplier condition) {
        // Threads whose names start with "OkHttp http" are the ones carrying OkHttp calls still in
        // flight.
        waitFor(what, () -> condition.getAsBoolean()
                && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    /** start of the day `back` days before today */
    private static long day(int back) {
        Calendar c = Calendar.getInstance();
        // The day of month may go to zero or below, and Calendar rolls it back into earlier
        // months. On March 2 in a non-leap year, back 3 gives day −1, which is February 27.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - back, 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** the calendar label, "MM-dd/yyyy" */
    private static String label(int back) {
        return new SimpleDateFormat("MM-dd/yyyy", Locale.US).format(day(back));
    }

    private Order order(int storeId, int userId, double amount, int type, int terminal, long payTime) {
        Order o = new Order();
        // The id is one more than the current count, so the six orders get ids 1 to 6 in insertion
        // order. Status 1 marks the order as paid.
        o.id = backend.data.orders.size() + 1;
        o.orderNumber = "20170615" + o.id;
        o.merchantId = 1;
        o.storeId = storeId;
        o.userId = userId;
        o.amount = amount;
        o.status = 1;
        o.type = type;
        o.terminal = terminal;
        o.payTime = payTime;
        o.note = "";
        backend.data.orders.add(o);
        return o;
    }

    /** the paid amounts since `from` summed per employee (or store), top three, as the ranking shows them */
    private List<String> top3(long from, boolean stores) {
        Map<String, Double> sums = new LinkedHashMap<>();
        for (Order o : backend.data.orders) {
            // Orders paid at or after `from` are summed by employee name, or by store name when
            // `stores` is set, where any store but 1 counts as 二号店. A refunded order counts with
            // its full amount.
            if (o.payTime >= from) sums.merge(stores ? (o.storeId == 1 ? "一号店" : "二号店") : NAMES[o.userId], o.amount, Double::sum);
        }
        List<String> out = new ArrayList<>();
        // Sorted by sum, highest first. The sort is stable, so equal sums keep the first-seen
        // order of the LinkedHashMap. Locale.US keeps the decimal point in the amount.
        sums.entrySet().stream().sorted((a, b) -> Double.compare(b.getValue(), a.getValue())).limit(3)
                .forEach(e -> out.add(String.format(Locale.US, "%s %.2f元", e.getKey(), e.getValue())));
        return out;
    }

    /** order count, income, refund */
    private static List<String> summary(StatisticsActivity s) {
        return Arrays.asList(text(s, R.id.tw_order_count), text(s, R.id.tw_order_amount), text(s, R.id.tw_order_refund));
    }

    /** Clicks a ranking tab and returns the rows of the list its reply sets (a new adapter). */
    private static List<String> rank(StatisticsActivity s, int tab) {
        ListView lv = (ListView) s.findViewById(R.id.lv_statistic_listview);
        Object before = lv.getAdapter();
        click(s, tab);
        // The tab's reply sets a new adapter, so the wait watches for a different adapter object.
        settle("the ranking", () -> lv.getAdapter() != before);
        return ranking(s);
    }

    /** "name amount" per ranking row: the employee's name, or the store's in the store ranking */
    private static List<String> ranking(StatisticsActivity s) {
        ListView lv = (ListView) s.findViewById(R.id.lv_statistic_listview);
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            TextView name = (TextView) row.findViewById(R.id.tw_real_name);
            // Rows of the store ranking hide the employee name and show the store name instead.
            if (name.getVisibility() != View.VISIBLE) name = (TextView) row.findViewById(R.id.tw_store_name);
            out.add(name.getText() + " " + ((TextView) row.findViewById(R.id.tw_amount)).getText());
        }
        return out;
    }

    /** the pie page `index` of the pager (0 payment methods, 1 terminals) */
    private static WebView webView(StatisticsActivity s, int index) {
        return (WebView) ((ViewGroup) s.findViewById(R.id.vp_pager)).getChildAt(index);
    }

    /** "name=value" of each slice of the pie in an ECharts option */
    private static List<String> slices(String option) throws Exception {
        // The slices are read from series[0].data of the option JSON.
        JSONArray data = new JSONObject(option).getJSONArray("series").getJSONObject(0).getJSONArray("data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < data.length(); i++) {
            out.add(data.getJSONObject(i).getString("name") + "=" + data.getJSONObject(i).get("value"));
        }
        return out;
    }

    /** the texts a view draws, the centre text with its place ("text@x,y"); none may be drawn at NaN */
    private static List<String> drawnTexts(View v) {
        List<String> out = new ArrayList<>();
        // Draws onto a 700×400 bitmap through a canvas that intercepts drawText. Only 合计 is
        // recorded with its position, cut to whole pixels.
        v.draw(new Canvas(Bitmap.createBitmap(700, 400, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                assertTrue(text + " drawn at " + x + "," + y, !Float.isNaN(x) && !Float.isNaN(y));
                out.add(text.equals("合计") ? text + "@" + (int) x + "," + (int) y : text);
            }
        });
        return out;
    }

    private static Object field(Object o, String name) {
        try {
            // Looks only at fields declared on the object's own class, not its superclasses. A
            // missing field becomes an AssertionError.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** real pay, discount, refund, order count */
    private static List<String> totals(StatisticAccountActivity a) {
        return Arrays.asList(text(a, R.id.tw_total_realpay), text(a, R.id.tw_total_discount), text(a, R.id.tw_total_refund), text(a, R.id.tw_total_orders));
    }

    /** "name count amount" per channel row of the account check */
    private static List<String> channels(StatisticAccountActivity a) {
        ListView lv = (ListView) a.findViewById(R.id.lv_account_progress);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row's first three texts, which are name, count and amount, are joined with
            // spaces.
            out.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv)).subList(0, 3)));
        }
        return out;
    }
}
