/*
 * Robolectric tests that drive the QR-code screens through their real views and check both what
 * they show and the records left in backend.data. The screens covered are the list with its
 * status, employee, name and store filters and its paging, swiping a row to disable or enable it,
 * the detail, add/edit and download screens, and the store code picker. Each test logs in and
 * reaches screens by taps, or by handing a result intent back to the screen that asked for it. The
 * private helpers do the low-level work: they read row names from the list adapter, synthesize
 * touch sequences for taps, swipes and pull-ups, open filter popups and edit dialogs, and switch
 * the connectivity the app sees. The static networkInfo is the only state kept between calls: it
 * is saved when the network is switched off and restored when it is switched on.
 */
package com.ixderio.haifu.haifu.application.qrcode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.qrcode.addqrcode.AddQRcodeActivity;
import com.ixderio.haifu.haifu.application.qrcode.detailqrcode.DownQRCodeActivity;
import com.ixderio.haifu.haifu.application.qrcode.detailqrcode.QRCodeDetailActivity;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.QRCodeListActivity;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.SelectEmployeeActivity;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.SelectQRCodeListActivity;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.QrCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QRCodeJobsTest extends AppTest {

    @Test
    public void listFiltersByStatusEmployeeNameStoreAndPagesOn() {
        // Gives the first seeded code, 收银台码, a fixed amount so that its row can be checked for
        // "金额：12.5".
        backend.data.qrcodes.get(0).amount = 12.5;
        QRCodeListActivity list = openList("boss2017");
        // The merchant login sees the codes of both stores, in this order.
        assertEquals(Arrays.asList("收银台码", "自由金额码", "二号店码"), names(list));
        assertEquals("金额：12.5", text(row(list, "收银台码"), R.id.tv_qrcode_amount));

        // The list reloads after a filter is picked, so the tests wait for the new rows rather
        // than asserting at once.
        pick(list, R.id.tw_qrcode_status, "禁用");
        waitFor("disabled codes", () -> names(list).equals(Arrays.asList("二号店码")));
        pick(list, R.id.tw_qrcode_status, "全部");
        waitFor("all codes", () -> names(list).size() == 3);
        pick(list, R.id.tw_qrcode_employee, "张店员");
        waitFor("张店员's codes", () -> names(list).equals(Arrays.asList("收银台码")));
        pick(list, R.id.tw_qrcode_employee, "全部");
        waitFor("all codes", () -> names(list).size() == 3);

        // Opens the search box, types a partial name and presses Enter; only 自由金额码 contains "自由".
        click(list, R.id.lt_search_input_click);
        type(list, R.id.tw_qrcode_search_input_click, "自由");
        list.findViewById(R.id.tw_qrcode_search_input_click).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitFor("named codes", () -> names(list).equals(Arrays.asList("自由金额码")));
        // Cancelling the search drops the name filter, so all three codes come back.
        click(list, R.id.tw_search_click);
        waitFor("all codes", () -> names(list).size() == 3);

        addStoreTwoCodes(); // store 2 then has 21 codes: a page of 20 and one more
        click(list, R.id.tv_storename);
        // Tapping the store name starts SelectStoreActivity for a result. The test skips the
        // picker and answers with request code 1001 and the store extras directly.
        Intent pickStore = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SelectStoreActivity.class.getName(), pickStore.getComponent().getClassName());
        shadowOf(list).receiveResult(pickStore, 1001, new Intent().putExtra("storeName", "二号店").putExtra("storeId", 2));
        // Pages hold 20 rows. Page 1 of store 2 is the seeded 二号店码 followed by 码0 to 码18.
        waitFor("store 2, page 1", () -> names(list).size() == 20 && names(list).get(0).equals("二号店码"));
        assertEquals("二号店", ((TextView) list.findViewById(R.id.tv_storename)).getText().toString());
        // The first pull-up loads page 2, which appends only 码19, for 21 rows.
        pullUp(list);
        waitFor("page 2", () -> names(list).size() == 21);
        // A first visible position above 0 shows that appending did not scroll the list back to
        // the top.
        assertTrue("the list stays where it was pulled", rows(list).getFirstVisiblePosition() > 0);
        // A further pull-up finds nothing more: the end-of-list toast appears and the count stays
        // at 21.
        pullUp(list);
        waitForToast("加载到最后一条");
        assertEquals(21, names(list).size());
        // cancelling a search after paging on starts again at page 1
        click(list, R.id.lt_search_input_click);
        click(list, R.id.tw_search_click);
        // A hidden lt_load_refresh overlay marks the end of the reload, which brings back only the
        // 20 rows of page 1.
        waitFor("page 1 again", () -> names(list).size() == 20 && list.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
    }

    @Test
    public void listOpenedOfflineFiltersAndPagesOnOnceOnlineAndClearsWhenOfflineAgain() {
        addStoreTwoCodes(); // 23 codes: the second page has 3
        Activity main = login("boss2017", "abc12345");
        // Connectivity is off before the list opens, so its first load fails and shows 网络异常.
        network(false);
        clickText(main, "二维码管理");
        QRCodeListActivity list = next(main, QRCodeListActivity.class);
        waitFor("network failure", () -> "网络异常".equals(text(list, R.id.tw_loadfail)));
        network(true);
        // Comparing against the popup recorded before the tap tells a newly opened popup from an
        // older one the shadow application still holds.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(list, R.id.tw_qrcode_employee);
        waitFor("employee popup", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Calls the pull-up callback directly instead of dragging. The list then shows only page
        // 2, the 21st to 23rd codes: three seeded codes plus 码0–码16 fill page 1, leaving 码17–码19.
        pullListener(list.findViewById(R.id.lw_qrcodelist)).onPullUpToRefresh((PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist));
        waitFor("page 2", () -> names(list).equals(Arrays.asList("码17", "码18", "码19")));

        network(false);
        // Pulling down while offline must empty the list rather than keep the old rows.
        pullListener(list.findViewById(R.id.lw_qrcodelist)).onPullDownToRefresh((PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist));
        // Runs the posted main-thread work right away, so the asserts below see the result of the
        // failed refresh without polling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), names(list));
        // The data rows are what remains once header and footer views are subtracted from the
        // children; none may be left.
        assertEquals(0, rows(list).getChildCount() - rows(list).getHeaderViewsCount() - rows(list).getFooterViewsCount());
    }

    @Test
    public void swipedRowDisablesAndEnablesAsItsToastSays() {
        // The store login sees only its own store's two codes.
        QRCodeListActivity list = openList("store2017");
        assertEquals(Arrays.asList("收银台码", "自由金额码"), names(list));
        // The backend record is kept so that its enable flag can be checked after each toast: 1
        // after 禁用, 0 after 启用.
        QrCode code = backend.data.qrcodes.get(0);

        // tw_menu shows the action the swipe will offer, not the current state.
        assertEquals("禁用", text(row(list, "收银台码"), R.id.tw_menu));
        swipe(list, "收银台码");
        waitForToast("禁用成功");
        assertEquals(1, code.enable);
        // After the reload the same row offers the opposite action.
        waitFor("row offers 启用", () -> names(list).size() == 2 && "启用".equals(text(row(list, "收银台码"), R.id.tw_menu)));

        swipe(list, "收银台码");
        waitForToast("启用成功");
        assertEquals(0, code.enable);
    }

    @Test
    public void detailShowsTheCode() {
        QRCodeDetailActivity detail = openDetail(openList("boss2017"), "收银台码");
        // The detail fields, in order, are amount, store, employee, description and enable state.
        assertEquals(Arrays.asList("10.0", "一号店", "张店员", "一号店收银台", "启用"), Arrays.asList(text(detail, R.id.tw_qrcode_amount),
                text(detail, R.id.tw_qrcode_store), text(detail, R.id.order_employee), text(detail, R.id.tw_qrcode_detail), text(detail, R.id.tw_qrcode_enable)));
        // The QR image appears only after the texts, so it is waited for separately.
        waitFor("QR image", () -> ((ImageView) detail.findViewById(R.id.iw_qrcode_image)).getDrawable() != null);
    }

    @Test
    public void addNeedsStoreAndAmountInRangeAndTakesPickedEmployee() {
        QRCodeListActivity list = openList("boss2017");
        click(list, R.id.iw_addview);
        AddQRcodeActivity add = next(list, AddQRcodeActivity.class);
        // Saving before any field is set is refused with a request to pick a store.
        click(add, R.id.btn_funcotion);
        waitForToast("请选择门店");
        // The employee picker needs a store to be chosen first.
        click(add, R.id.order_employee);
        waitForToast("请先选择门店");
        // An amount that is too large and one that cannot be parsed get the same range toast.
        // Resetting the toasts before each input keeps the second wait from matching the first
        // toast.
        for (String amount : new String[]{"99000", "."}) {
            ShadowToast.reset();
            edit(add, R.id.tw_qrcode_amount, amount);
            waitForToast("金额在99000 和 0之间");
            // A rejected amount leaves the edit dialog open, so the test closes it before the next
            // input.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
        edit(add, R.id.tw_qrcode_amount, "12.5");

        click(add, R.id.tw_qrcode_store);
        Intent pickStore = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(SelectStoreActivity.class.getName(), pickStore.getComponent().getClassName());
        // Answers the store request with code 1001 and store 1.
        shadowOf(add).receiveResult(pickStore, 1001, new Intent().putExtra("storeName", "一号店").putExtra("storeId", 1));
        // no name yet: the app itself refuses, at once and without a request
        click(add, R.id.btn_funcotion);
        // Read straight from the latest toast with no waiting, because the refusal happens without
        // a request.
        assertEquals("请填写二维码名称", ShadowToast.getTextOfLatestToast());
        edit(add, R.id.tw_qrcode_name, "前台码");
        click(add, R.id.order_employee);
        Intent pickEmployee = shadowOf(add).getNextStartedActivityForResult().intent;
        // The employee picker receives the store chosen earlier as an int extra.
        assertEquals(1, pickEmployee.getIntExtra("storeId", -1));
        // Builds the picker from the intent the add screen started. Its result goes back to the
        // add screen under request code 1002.
        SelectEmployeeActivity employees = Robolectric.buildActivity(SelectEmployeeActivity.class, pickEmployee).setup().get();
        Intent picked = choose(employees, "张店员");
        shadowOf(add).receiveResult(pickEmployee, 1002, picked);
        assertEquals("张店员", text(add, R.id.order_employee));

        click(add, R.id.btn_funcotion);
        waitForToast("保存成功");
        assertTrue(add.isFinishing());
        QrCode c = backend.data.qrcodes.get(backend.data.qrcodes.size() - 1);
        // The new record is appended last: it has the name, amount 12.5, store 1, 张店员's user id 3,
        // and enable 0, which means enabled.
        assertEquals(Arrays.asList("前台码", 12.5, 1, 3, 0), Arrays.asList(c.qrcodeName, c.amount, c.storeId, c.storeUserId, c.enable));
    }

    @Test
    public void editFromDetailKeepsNoAmountAndRefusesUnchanged() {
        // 自由金额码 has neither a fixed amount nor an employee, and the detail shows a placeholder
        // text for each.
        QRCodeDetailActivity detail = openDetail(openList("boss2017"), "自由金额码");
        assertEquals("非固定金额", text(detail, R.id.tw_qrcode_amount));
        assertEquals("未归属员工", text(detail, R.id.order_employee));
        click(detail, R.id.btn_funcotion);
        AddQRcodeActivity edit = next(detail, AddQRcodeActivity.class);
        assertEquals("非固定金额", text(edit, R.id.tw_qrcode_amount));
        // Saving an unchanged code is refused with 未修改.
        click(edit, R.id.btn_funcotion);
        waitForToast("未修改");

        edit(edit, R.id.tw_qrcode_detail, "收银台旁");
        click(edit, R.id.btn_funcotion);
        waitForToast("保存成功");
        QrCode c = backend.data.qrcodes.get(1);
        // The amount stays null after the edit, so a code with no fixed amount keeps having none;
        // only the description changes.
        assertEquals(Arrays.asList("收银台旁", "自由金额码", null, 1, 0), Arrays.asList(c.description, c.qrcodeName, c.amount, c.storeId, c.enable));
    }

    @Test
    public void unreadableRepliesShowAsFailuresAndNoEditOpensWithoutTheDetail() {
        QRCodeListActivity list = openList("store2017");
        // Points every later request of the app at a path whose replies it cannot read.
        System.setProperty("haifu.host", backend.url() + "/gone"); // each reply is then the stand-in's "not found" text
        Intent intent = new Intent(list, QRCodeDetailActivity.class).putExtra("qrcodeId", "1");
        QRCodeDetailActivity detail = Robolectric.buildActivity(QRCodeDetailActivity.class, intent).setup().get();
        // Once the loading overlay is gone, the failure panel must be showing with 获取数据出错.
        waitFor("failure shown", () -> detail.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lt_loadfail).getVisibility());
        assertEquals("获取数据出错", text(detail, R.id.tw_loadfail));
        // With no detail loaded, the edit button opens nothing.
        click(detail, R.id.btn_funcotion);
        assertNull(shadowOf(detail).getNextStartedActivity());

        // An add screen built with no extras, given only a name, gets 操作失败 back from the
        // unreadable reply and stays open. The toasts are reset first so that an earlier toast
        // cannot satisfy the wait.
        AddQRcodeActivity add = Robolectric.buildActivity(AddQRcodeActivity.class).setup().get();
        edit(add, R.id.tw_qrcode_name, "前台码");
        ShadowToast.reset();
        click(add, R.id.btn_funcotion);
        waitForToast("操作失败");
        assertFalse(add.isFinishing());
    }

    @Test
    public void downloadScreenFromDetailImageSavesTheImage() {
        QRCodeDetailActivity detail = openDetail(openList("boss2017"), "收银台码");
        click(detail, R.id.iw_qrcode_image);
        DownQRCodeActivity down = next(detail, DownQRCodeActivity.class);
        assertEquals("收银台码", text(down, R.id.tw_qrcode_name));
        assertNotNull(((ImageView) down.findViewById(R.id.iw_qrcode_image)).getDrawable());
        // Saving reports the file path after the prefix 已保存至, and the path is parsed back out of
        // the toast.
        click(down, R.id.bn_save_qrcode);
        String toast = ShadowToast.getTextOfLatestToast();
        assertTrue(toast, toast.startsWith("已保存至"));
        File saved = new File(toast.substring("已保存至".length()));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "QRCode"), saved.getParentFile());
        // The file lies in the QRCode folder of external storage. Its name starts with the code
        // name and an underscore, and the file is not empty.
        assertTrue(saved.getName().startsWith("收银台码_") && saved.length() > 0);
    }

    @Test
    public void storeCodePickerReturnsTheChosenCode() {
        login("boss2017", "abc12345");
        // The picker receives storeId as a String here. It returns 自由金额码's qrcodeId 2 as an int
        // together with its name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectQRCodeListActivity.class).putExtra("storeId", "1");
        SelectQRCodeListActivity pick = Robolectric.buildActivity(SelectQRCodeListActivity.class, intent).setup().get();
        Intent picked = choose(pick, "自由金额码");
        assertEquals(2, picked.getIntExtra("qrcodeId", -1));
        assertEquals("自由金额码", picked.getStringExtra("qrcodeName"));
    }

    private QRCodeListActivity openList(String user) {
        // Opens 二维码管理 from the main screen and returns only after at least one row has loaded.
        Activity main = login(user, "abc12345");
        clickText(main, "二维码管理");
        QRCodeListActivity list = next(main, QRCodeListActivity.class);
        waitFor("QR code rows", () -> !names(list).isEmpty());
        return list;
    }

    private QRCodeDetailActivity openDetail(QRCodeListActivity list, String name) {
        // A DOWN and an UP 50 ms apart at the same point make a tap on the row's swipe item, and
        // that tap opens the detail.
        View item = row(list, name).findViewById(R.id.zm_swipeitem);
        touch(item, MotionEvent.ACTION_DOWN, 0, 100, 20);
        touch(item, MotionEvent.ACTION_UP, 50, 100, 20);
        QRCodeDetailActivity detail = next(list, QRCodeDetailActivity.class);
        waitFor("detail of " + name, () -> name.equals(text(detail, R.id.tw_qrcode_name)));
        return detail;
    }

    private static ListView rows(QRCodeListActivity list) {
        // The ListView wrapped by the pull-to-refresh view, which holds the actual rows.
        return ((PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist)).getRefreshableView();
    }

    /** the names on the rows the list shows */
    private static List<String> names(QRCodeListActivity list) {
        List<String> out = new ArrayList<>();
        ListView lv = rows(list);
        // Builds each row from the adapter rather than reading the laid-out children, so rows
        // scrolled off screen are counted too. A null adapter yields an empty list.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            TextView name = lv.getAdapter().getView(i, null, lv).findViewById(R.id.qrcode_name);
            // Rows without a qrcode_name view are skipped.
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    /** the laid-out row showing this name */
    private static View row(QRCodeListActivity list, String name) {
        ListView lv = rows(list);
        // Idles the main looper so pending layout has placed the children. Only laid-out rows are
        // searched, and a name not on screen raises an AssertionError.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < lv.getChildCount(); i++) {
            if (name.equals(text(lv.getChildAt(i), R.id.qrcode_name))) return lv.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /** swipes the row to the left and taps the action it shows */
    private static void swipe(QRCodeListActivity list, String name) {
        View item = row(list, name).findViewById(R.id.zm_swipeitem);
        // x goes 300 → 220 → 150 over 300 ms while y stays at 20: a 150 px drag to the left.
        touch(item, MotionEvent.ACTION_DOWN, 0, 300, 20);
        touch(item, MotionEvent.ACTION_MOVE, 100, 220, 20);
        touch(item, MotionEvent.ACTION_MOVE, 200, 150, 20);
        touch(item, MotionEvent.ACTION_UP, 300, 150, 20);
        View action = item.findViewById(R.id.ll_li);
        // The action view must be showing before it is tapped; otherwise the swipe did not open
        // the row.
        assertEquals(View.VISIBLE, action.getVisibility());
        action.performClick();
    }

    /** scrolls to the last row, drags the list up past its footer and lets go */
    private static void pullUp(QRCodeListActivity list) {
        ListView lv = rows(list);
        // Selecting the second-to-last position brings the list to its end. The 100 ms idle lets
        // that scroll take effect before dragging.
        lv.setSelection(lv.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View ptr = list.findViewById(R.id.lw_qrcodelist);
        // Drags the pull-to-refresh view upward from y 300 to y 20, a total of 280 px over 200 ms,
        // then releases.
        touch(ptr, MotionEvent.ACTION_DOWN, 0, 100, 300);
        touch(ptr, MotionEvent.ACTION_MOVE, 50, 100, 280);
        touch(ptr, MotionEvent.ACTION_MOVE, 100, 100, 270);
        touch(ptr, MotionEvent.ACTION_MOVE, 150, 100, 20);
        touch(ptr, MotionEvent.ACTION_UP, 200, 100, 20);
    }

    /** the network as the app sees it: on (the device's own) or off */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Switching off saves the current active network so that network(true) can put the same
        // object back. network(true) restores whatever networkInfo holds, so it has to follow a
        // network(false).
        if (!on) networkInfo = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? networkInfo : null);
    }

    /**
     * The network saved by network(false) and restored by network(true).
     */
    private static NetworkInfo networkInfo;

    private static void touch(View v, int action, long time, float x, float y) {
        // The down time is 0 for every event in a gesture and `time` is the event time. Events
        // come from a pool, so each one is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(0, time, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** taps a filter of the list and, in the popup it opens, the row showing text */
    private static void pick(QRCodeListActivity list, int filter, String text) {
        // The popup that was latest before the tap is remembered, so the wait below can tell when
        // a new one has opened.
        PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        click(list, filter);
        PopupWindow[] p = new PopupWindow[1];
        // The one-slot array lets the lambda hand the new popup out, since a lambda cannot assign
        // a local variable.
        waitFor("popup", () -> (p[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()) != before);
        tapRow(p[0].getContentView().findViewById(R.id.lw_order_status), text);
    }

    private static void tapRow(ListView lv, String text) {
        // Builds each row view from the adapter and matches on any text inside it. The row is
        // clicked with both position and id set to i.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            if (texts(v).contains(text)) {
                lv.performItemClick(v, i, i);
                return;
            }
        }
        // No row with the text raises an AssertionError.
        throw new AssertionError("no row " + text);
    }

    /** waits for the picker's list, taps the row showing text and returns the picker's result */
    private static Intent choose(Activity picker, String text) {
        // The pickers used here show their rows in list_storeitem.
        ListView lv = picker.findViewById(R.id.list_storeitem);
        waitFor("picker rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        tapRow(lv, text);
        // Choosing a row must finish the picker with result code 1002.
        assertTrue(picker.isFinishing());
        assertEquals(1002, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent();
    }

    /** taps a field of the edit screen, types into its dialog and presses 完成 */
    private static void edit(Activity a, int field, String text) {
        click(a, field);
        // The dialog opened by the tap is taken to be the latest dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_edit_yourself)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** Adds 20 codes of store 2, 码0 to 码19. */
    private void addStoreTwoCodes() {
        for (int i = 0; i < 20; i++) {
            QrCode c = new QrCode();
            // Ids start at 100 so they stay apart from the seeded ids. merchantId 1 makes the
            // codes visible to the merchant login, and the amount and enable flag keep their
            // defaults.
            c.id = 100 + i;
            c.merchantId = 1;
            c.storeId = 2;
            c.qrcodeName = "码" + i;
            backend.data.qrcodes.add(c);
        }
    }
}
