/*
 * Drives the order tab of MainActivity and the screens it leads to: status, pay-type and time
 * filters, search, store pick, order detail with note and refund, scan lookup and the push
 * receiver. openOrders logs in, switches to the tab, stores the OrderFragment's view in screen and
 * waits for the loading overlay to hide. tap, rows, numbers and choose all act on that stored
 * view, so openOrders must run first and again after each new login. Some tests change
 * backend.data.orders before opening the list, setting pay times, refund times or extra orders, so
 * row text and day totals are fixed. Rows are read by rendering each adapter position through
 * getView.
 */
package com.ixderio.haifu.haifu.application.main.orderlist;

import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.application.order.OrderDetailActivity;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.base.component.getui.GetuiReceiver;
import com.ixderio.haifu.haifu.base.component.wheelview.view.WheelView;
import com.ixderio.haifu.haifu.base.component.zbar.BackScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import backend.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The order list (OrderFragment in MainActivity), its filters and search, the order detail with note
 *  and refund, the scan lookup and the push that opens a detail, against the backend stand-in. */
public class OrderJobsTest extends AppTest {
    /**
     * Both follow the pattern nums builds: nums(1) is 2017061509 + 01 + 12000 + 01 = N1, and
     * nums(5) = N5.
     */
    private static final String N1 = "2017061509011200001", N5 = "2017061509051200005";

    /**
     * main and screen hold the result of the latest openOrders call.
     */
    private MainActivity main;
    private View screen;

    private void openOrders(String user) {
        main = login(user, "abc12345");
        click(main, R.id.txt_tongji);
        // Commits the transaction started by the click, so the order fragment is listed before the
        // search below.
        main.getSupportFragmentManager().executePendingTransactions();
        // If several OrderFragment instances are listed, the last one's view is kept.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof OrderFragment) screen = f.getView();
        loaded();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
    }

    /** waits until the list's loading overlay is gone (every list reply hides it) */
    private void loaded() {
        waitFor("order list", () -> screen.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
    }

    private ListView listView() {
        return ((PullToRefreshListView) screen.findViewById(R.id.lw_orderlist)).getRefreshableView();
    }

    /** the shown rows: a day header "<day> 收：<in> 退：<out>" or an order row "<amount> <number> <status> <time>" */
    private List<String> rows() {
        ListView lv = listView();
        List<String> out = new ArrayList<>();
        // Skips the pull-to-refresh header and footer rows, so only data rows are rendered.
        for (int i = lv.getHeaderViewsCount(); i < lv.getAdapter().getCount() - lv.getFooterViewsCount(); i++) {
            out.add(String.join(" ", texts(lv.getAdapter().getView(i, null, lv))));
        }
        return out;
    }

    /** the order numbers shown, top to bottom */
    private List<String> numbers() {
        List<String> out = new ArrayList<>();
        // A day header such as "15日/06月 收：35.0 退：0.00" splits into three words. An order row
        // splits into four, with the number as its second word.
        for (String r : rows()) if (r.split(" ").length > 3) out.add(r.split(" ")[1]);
        return out;
    }

    private static List<String> nums(int... ids) {
        List<String> out = new ArrayList<>();
        // For example, nums(12) gives 2017061509 + 12 + 12000 + 12 = 2017061509121200012.
        for (int id : ids) out.add(String.format("2017061509%02d12000%02d", id, id));
        return out;
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** picks an entry of the status / pay-type drop-down */
    private void choose(int anchor, String entry) {
        tap(anchor);
        // Both drop-downs put their entries in a list with the same id.
        ListView lv = popup().getContentView().findViewById(R.id.lw_order_status);
        int i = 0;
        while (!entry.equals(lv.getAdapter().getItem(i))) i++;
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        loaded();
    }

    private static long at(int daysAgo, int hour, int minute) {
        // Converts local wall-clock time on a day daysAgo back to epoch milliseconds. atTime
        // accepts minutes 0 to 59 only, so a call with 60 - o.id needs ids 1 to 60.
        return LocalDate.now().minusDays(daysAgo).atTime(hour, minute).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String day(int daysAgo) {
        LocalDate d = LocalDate.now().minusDays(daysAgo);
        // For example, 15 June gives 15日/06月.
        return String.format("%02d日/%02d月", d.getDayOfMonth(), d.getMonthValue());
    }

    @Test
    public void browseGroupedByDayWithTotalsAndNextPages() throws Exception {
        // clerk2017's orders on three fixed days, 18 more of 1.00 on the oldest: 24 orders, 20 a page
        for (Order o : backend.data.orders) {
            // For clerk2017 (user 3), ids 1 and 2 are set two days back at 12:59 and 12:58, and
            // the rest three days back at 12:(60 - id).
            if (o.userId == 3) o.payTime = o.id <= 2 ? at(2, 12, 60 - o.id) : at(3, 12, 60 - o.id);
        }
        backend.data.orders.stream().filter(o -> o.id == 5).forEach(o -> o.refundTime = at(3, 18, 0));
        // The 18 extra orders all fall four days back, from 12:30 down to 12:13.
        moreClerkOrders(at(4, 12, 30));
        openOrders("clerk2017");
        List<String> rows = rows();
        // Page one holds 20 orders: 2 from two days back, 4 from three days back and 14 of the 18
        // extras. Adding 3 day headers gives 23 rows.
        assertEquals(23, rows.size());
        assertEquals(day(2) + " 收：35.0 退：0.00", rows.get(0));
        assertEquals("25.0 " + N1 + " 支付成功 12:59:00", rows.get(1));
        // Row 3 follows one header and two orders. The five rows from 4 to 8 contain the four
        // orders of that day before the next header.
        assertEquals(day(3) + " 收：66.0 退：16.0", rows.get(3));
        assertEquals("66.0 " + N5 + " 已退款(部分退款) 12:55:00", rows.get(4));
        // The header total 18.0 covers all 18 extra orders, although only 14 are on this page.
        assertEquals(day(4) + " 收：18.0 退：0.00", rows.get(8));

        // pull up: the rest of the oldest day joins its group; once more: nothing left
        PullToRefreshBase.OnRefreshListener2<ListView> pull = pullListener(screen.findViewById(R.id.lw_orderlist));
        pull.onPullUpToRefresh(null);
        // Page two adds the remaining 4 extras to the existing day group without a new header, so
        // 23 + 4 = 27 rows.
        waitFor("page 2", () -> rows().size() == 27);
        // The last extra is i = 17: number 20991117, paid 17 minutes before 12:30.
        assertEquals("1.0 20991117 支付成功 12:13:00", rows().get(26));
        pull.onPullUpToRefresh(null);
        waitForToast("暂无更多数据");
        assertEquals(27, rows().size());

        // an account without orders
        backend.data.orders.removeIf(o -> o.userId == 4);
        openOrders("clerk2018");
        assertTrue(texts(screen).contains("暂无数据"));
    }

    /** 18 more orders of 1.00 for clerk2017, paid a minute apart from `first` back: 24 in all, 20 a page */
    private void moreClerkOrders(long first) {
        for (int i = 0; i < 18; i++) {
            Order o = new Order();
            o.id = 100 + i;
            o.orderNumber = "20991" + o.id;
            // The chained assignment sets merchantId, storeId, status and type all to 1.
            o.merchantId = o.storeId = o.status = o.type = 1;
            o.userId = 3;
            o.amount = 1;
            // Each extra is one minute older than the one before.
            o.payTime = first - i * 60000;
            backend.data.orders.add(o);
        }
    }

    @Test
    public void failedPullUpIsAskedAgainAndPageOneReloadsAfresh() {
        // One hour back keeps all 24 orders on today, so 20 are on page one and 4 on page two.
        moreClerkOrders(System.currentTimeMillis() - 3600000);
        openOrders("clerk2017");
        assertEquals(20, numbers().size());
        PullToRefreshBase.OnRefreshListener2<ListView> pull = pullListener(screen.findViewById(R.id.lw_orderlist));
        // the stand-in stops: the pull-up fails; it comes back with its orders and logins
        backend.stop();
        pull.onPullUpToRefresh(null);
        // A failed pull-up must leave the list able to ask for page two again once the backend is
        // back.
        waitForToast("加载失败,请查看是否联网");
        restartBackend();
        pull.onPullUpToRefresh(null);
        waitFor("page 2", () -> numbers().size() == 24);

        // offline a pull-up gives the failure panel; a swipe on it reloads page 1 in place of the list
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the shadow reports being offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        pull.onPullUpToRefresh(null);
        waitFor("failure panel", () -> screen.findViewById(R.id.lt_loadfail).getVisibility() == View.VISIBLE);
        shadowOf(cm).setActiveNetworkInfo(online);
        // Calls the swipe listener held in the layout's mListener field directly, just as a swipe
        // would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(screen.findViewById(R.id.st_refreshLayout), "mListener").onRefresh();
        // The list view being visible again means the failure panel was replaced by a fresh page
        // one.
        waitFor("page 1", () -> screen.findViewById(R.id.lw_orderlist).getVisibility() == View.VISIBLE);
        assertEquals(20, numbers().size());
        // A fresh page one starts with a day header, not with orders appended to a previous page.
        assertTrue(rows().get(0), rows().get(0).contains("收："));
    }

    @Test
    public void dayTotalsThatCannotBeReadFailTheListLoad() {
        // Without the sub-total route, the list can't build its day headers, and the whole load
        // must show the failure panel.
        ReflectionHelpers.<Map<String, ?>>getField(backend, "onRoutes").remove("/order/app/clerk-sub-total");
        openOrders("clerk2017");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lt_loadfail).getVisibility());
    }

    /**
     * An offline print attempt must show the toast and leave the loading overlay hidden, so the
     * screen stays usable.
     */
    @Test
    public void offlineSummaryPrintGivesTheScreenBack() {
        openOrders("boss2017");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        tap(R.id.iw_addview);
        popup().getContentView().findViewById(R.id.tv_print).performClick();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.lt_load_refresh).getVisibility());
    }

    @Test
    public void filterByStatusPayTypeAndTime() {
        openOrders("boss2017");
        choose(R.id.tw_order_status, "退款");
        // Filters combine: after 退款, choosing 支付宝 narrows the same list. Setting the status back
        // to 全部状态 keeps the pay-type filter.
        assertEquals(nums(3, 5, 11), numbers());
        choose(R.id.tw_order_type, "支付宝");
        assertEquals(nums(5), numbers());
        choose(R.id.tw_order_status, "支付成功");
        assertEquals(nums(2, 9, 12), numbers());
        choose(R.id.tw_order_status, "全部状态");
        assertEquals(nums(2, 5, 8, 9, 12), numbers());

        // the last 3 days (seed times are minutes before the stand-in started)
        tap(R.id.spinnertime);
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.bn_threeday).performClick();
        loaded();
        assertEquals(nums(2, 5, 8), numbers());
        tap(R.id.spinnertime);
        // Cancelling the date dialog clears the time filter and reloads all five orders.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_date_cancel).performClick();
        loaded();
        assertEquals(nums(2, 5, 8, 9, 12), numbers());

        // a custom range that ends before it starts is refused and the list stays
        tap(R.id.spinnertime);
        d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.select_date_wheel_year_wheel_end)).setCurrentItem(0);
        d.findViewById(R.id.select_date_sure).performClick();
        assertEquals("开始时间应该小于结束时间", ShadowToast.getTextOfLatestToast());
        assertEquals(nums(2, 5, 8, 9, 12), numbers());
    }

    @Test
    public void searchByOrderNumber() {
        openOrders("boss2017");
        // the list scrolled to its end: a search still asks for its first page
        PullToRefreshBase.OnRefreshListener2<ListView> pull = pullListener(screen.findViewById(R.id.lw_orderlist));
        // Brings the list to its last page first, so the search must reset paging to page one.
        pull.onPullUpToRefresh(null);
        waitForToast("暂无更多数据");
        tap(R.id.iw_searchview);
        EditText input = screen.findViewById(R.id.tw_search_input_click);
        input.setText(N5);
        // The search runs on the Enter key, with no separate button.
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        loaded();
        assertEquals(nums(5), numbers());
        // scrolled to the end of the found orders, cancelling the search reloads the first page
        ShadowToast.reset();
        pull.onPullUpToRefresh(null);
        waitForToast("暂无更多数据");
        tap(R.id.tw_search_click);
        loaded();
        // Cancelling restores all 13 of the merchant's orders. That is fewer than 20, so they fit
        // on one page.
        assertEquals(13, numbers().size());
    }

    @Test
    public void merchantPicksStoreAndListFollows() {
        openOrders("boss2017");
        tap(R.id.tv_storename);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        SelectStoreActivity stores = Robolectric.buildActivity(SelectStoreActivity.class, pick.intent).setup().get();
        ListView lv = (ListView) stores.findViewById(R.id.list_storeitem);
        waitFor("stores", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        int i = 0;
        while (!texts(lv.getAdapter().getView(i, null, lv)).contains("二号店")) i++;
        lv.performItemClick(null, i, i);
        // Picking a row finishes the picker with its result.
        assertTrue(stores.isFinishing());
        shadowOf(main).receiveResult(pick.intent, shadowOf(stores).getResultCode(), shadowOf(stores).getResultIntent());
        // the main screen comes back after the picker
        Instrumentation in = ReflectionHelpers.getField(main, "mInstrumentation");
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
        waitFor("store 2's orders", () -> nums(4, 6, 9, 11).equals(numbers()));
        assertEquals("二号店", ((TextView) screen.findViewById(R.id.tv_storename)).getText().toString());
    }

    /** opens the detail of the listed order with this number */
    private OrderDetailActivity openFromList(String number) {
        ListView lv = listView();
        // Starts after the header rows and renders rows until one contains the number.
        int i = lv.getHeaderViewsCount();
        while (!texts(lv.getAdapter().getView(i, null, lv)).contains(number)) i++;
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        // The detail screen is the activity that the row click starts from main.
        OrderDetailActivity d = next(main, OrderDetailActivity.class);
        detailLoaded(d, number);
        return d;
    }

    private static void detailLoaded(OrderDetailActivity d, String number) {
        // The detail fills in after its reply arrives, so the order number text serves as the sign
        // that it has loaded.
        waitFor("detail", () -> number.equals(((TextView) d.findViewById(R.id.order_number)).getText().toString()));
    }

    @Test
    public void openDetailFromList() {
        openOrders("store2017");
        OrderDetailActivity d = openFromList(N5);
        assertEquals("66.00", text(d, R.id.order_amount));
        assertEquals("已退款(部分退款)", text(d, R.id.order_status));
        assertEquals("16.00", text(d, R.id.return_money));
        assertEquals("一号店", text(d, R.id.store_name));
        assertEquals("张店员", text(d, R.id.sale_money));
        assertEquals("支付宝", text(d, R.id.iv_qrcode_num));
    }

    @Test
    public void clerkEditsNoteOfTwentyRefusedAndHasNoRefund() {
        openOrders("clerk2017");
        OrderDetailActivity d = openFromList(N1);
        // A clerk gets no refund button at all.
        assertEquals(View.GONE, d.findViewById(R.id.btn_back).getVisibility());
        click(d, R.id.btn_edit);
        ((EditText) popup().getContentView().findViewById(R.id.et_content)).setText("老顾客，已开发票");
        popup().getContentView().findViewById(R.id.bn_ok).performClick();
        waitFor("note", () -> text(d, R.id.order_msg).equals("老顾客，已开发票"));
        // The saved note must reach the backend's order, not only the screen.
        assertEquals("老顾客，已开发票", backend.data.orders.get(0).note);

        click(d, R.id.btn_edit);
        ((EditText) popup().getContentView().findViewById(R.id.et_content)).setText("12345678901234567890");
        popup().getContentView().findViewById(R.id.bn_ok).performClick();
        assertEquals("字数限制:20字", ShadowToast.getTextOfLatestToast());
        assertEquals("老顾客，已开发票", backend.data.orders.get(0).note);
    }

    /**
     * With a null amount, the helper presses bn_backmoney instead of typing one. In the merchant
     * case below, that refunds the remaining 15.00, bringing the refunded total to 25.00.
     */
    private void refund(OrderDetailActivity d, String amount, String password) {
        click(d, R.id.btn_back);
        View p = popup().getContentView();
        if (amount == null) p.findViewById(R.id.bn_backmoney).performClick();
        else ((EditText) p.findViewById(R.id.et_money)).setText(amount);
        ((EditText) p.findViewById(R.id.et_pwd)).setText(password);
        p.findViewById(R.id.bn_backmoneyok).performClick();
    }

    @Test
    public void refundPartAsStoreThenTheRestAsMerchant() {
        openOrders("store2017");
        OrderDetailActivity d = openFromList(N1);
        click(d, R.id.btn_back);
        // The popup offers the full 25.00 of order N1 before anything is refunded.
        assertEquals("25.00", ((TextView) popup().getContentView().findViewById(R.id.tw_money)).getText().toString());
        popup().getContentView().findViewById(R.id.bn_backmoneycancle).performClick();
        refund(d, "", "abc12345");
        // An empty amount is refused at once with no reply to wait for, while the wrong password
        // needs the backend's answer.
        assertEquals("退款失败", ShadowToast.getTextOfLatestToast());
        refund(d, "10", "wrong-pass");
        waitForToast("密码错误");
        refund(d, "10", "abc12345");
        waitFor("refunded", () -> text(d, R.id.return_money).equals("10.00"));
        assertEquals("已退款(部分退款)", text(d, R.id.order_status));

        openOrders("boss2017");
        OrderDetailActivity m = openFromList(N1);
        refund(m, null, "abc12345");
        waitFor("refunded", () -> text(m, R.id.return_money).equals("25.00"));
        assertEquals("已退款", text(m, R.id.order_status));
        assertFalse(m.findViewById(R.id.btn_back).isEnabled());
        // A full refund leaves the backend order at status 3 and the refund button disabled.
        assertEquals(3, backend.data.orders.get(0).status);
        // a pull to refresh while offline leaves the refund off
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // An offline refresh shows the toast without reloading, and the disabled refund button
        // stays off.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(m.findViewById(R.id.refreshLayout), "mListener").onRefresh();
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());
        assertFalse(m.findViewById(R.id.btn_back).isEnabled());
    }

    @Test
    public void scanLookupOpensDetail() {
        openOrders("boss2017");
        tap(R.id.iw_addview);
        popup().getContentView().findViewById(R.id.tv_query_order).performClick();
        BackScanActivity scan = next(main, BackScanActivity.class);
        // This 13-digit code starts nothing and shows no awaited toast. An unknown 19-digit number
        // is looked up and answered with 订单不存在.
        scan.onScanQRCodeSuccess("6901234567892");
        assertNull(shadowOf(scan).getNextStartedActivity());
        scan.onScanQRCodeSuccess("2099010100000099999");
        waitForToast("订单不存在");
        assertNull(shadowOf(scan).getNextStartedActivity());
        click(scan, R.id.tw_card_input_number);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.et_edit_yourself)).setText(N5);
        // A number typed into the manual entry dialog follows the same lookup and opens the
        // detail.
        input.findViewById(R.id.btn_ok).performClick();
        detailLoaded(next(scan, OrderDetailActivity.class), N5);
    }

    @Test
    public void pushOpensDetail() {
        login("boss2017", "abc12345");
        // The push carries action 10001 and a byte payload with the order number and amount.
        Intent push = new Intent().putExtra("action", 10001).putExtra("payload", ("orderNumber:" + N5 + ",amount:66.00").getBytes());
        new GetuiReceiver().onReceive(RuntimeEnvironment.getApplication(), push);
        // The receiver starts the detail from the application context, so the intent is taken from
        // the application's shadow and the activity is built by the test.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), started.getComponent().getClassName());
        detailLoaded(Robolectric.buildActivity(OrderDetailActivity.class, started).setup().get(), N5);
    }
}
