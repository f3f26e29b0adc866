/*
 * Robolectric tests drive the store management screens end to end against the local HTTP backend
 * that `backend` points at: the paged list with search and drop-down filters, enabling and
 * disabling from a list row, the detail and edit form, adding a store, and the store picker. Each
 * check looks at both the views and the records in `backend.data`. The `list` field is shared:
 * `openList` or the offline test must set it before `rows`, `listView`, `pick` or `waitRows` are
 * used. Child screens started for a result are not launched by Robolectric, so `address` and
 * `pickSecondCode` build them from the started intent and pass their result back to the form
 * through `receiveResult`.
 */
package com.ixderio.haifu.haifu.application.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.SelectQRCodeListActivity;
import com.ixderio.haifu.haifu.application.store.addandupdate.AddAndUpdateActivity;
import com.ixderio.haifu.haifu.application.store.addandupdate.SelectAddressActivity;
import com.ixderio.haifu.haifu.application.store.addandupdate.StoreDetailActivity;
import com.ixderio.haifu.haifu.application.store.pojo.Store;
import com.ixderio.haifu.haifu.application.store.storelist.StoreListActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.StroeNameSum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StoreJobsTest extends AppTest {

    /**
     * The store list screen under test; `rows`, `listView`, `pick` and `waitRows` read it, so it
     * must be set before any of them is called.
     */
    private StoreListActivity list;

    /**
     * The merchant opens 门店管理 from the home screen. The screen loads in onCreate and again in
     * onResume; both replies are awaited (no OkHttp call running), so none lands on a later step.
     */
    private void openList() {
        MainActivity main = login("boss2017", "abc12345");
        clickText(main, "门店管理");
        list = next(main, StoreListActivity.class);
        // Threads whose names start with "OkHttp http" are taken as calls still running. Requiring
        // both no such thread and some rows means the onResume reload has also finished, so its
        // reply cannot redraw the list during a later step.
        waitFor("both loads", () -> !rows().isEmpty() && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")));
    }

    private ListView listView() {
        // The inner ListView of the pull-to-refresh wrapper carries its header and footer views,
        // which is why positions elsewhere are offset by `getHeaderViewsCount`.
        return ((PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist)).getRefreshableView();
    }

    /** names of the stores the list shows */
    private List<String> rows() {
        List<String> out = new ArrayList<>();
        ListAdapter a = listView().getAdapter();
        // A null adapter, before the first reply, gives an empty list rather than failing.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            // The `instanceof` check skips items that are not stores, such as header or footer
            // entries that a wrapping adapter reports.
            if (a.getItem(i) instanceof Store) out.add(((Store) a.getItem(i)).getStoreName());
        }
        return out;
    }

    private void waitRows(String... names) {
        // The names must match exactly and in order, and the loading layout must be hidden, so a
        // list that still shows the old rows while reloading is not accepted.
        waitFor("rows " + Arrays.toString(names), () -> rows().equals(Arrays.asList(names)) && list.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
    }

    private static PopupWindow popup() {
        // The app's most recent popup; `pick` compares it by identity to see whether a new
        // drop-down has opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** opens a drop-down of the list screen and picks the entry showing this text */
    private List<String> pick(int button, String text) {
        // The popup is taken before the click so the wait below succeeds only once a new drop-down
        // is shown, not an older one.
        PopupWindow before = popup();
        click(list, button);
        waitFor("drop-down", () -> popup() != before);
        ListView lv = (ListView) popup().getContentView().findViewById(R.id.lw_order_status);
        List<String> shown = new ArrayList<>();
        // Each entry's view is built and its first text is kept as the label, so the caller can
        // also check what the drop-down offered.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) shown.add(texts(lv.getAdapter().getView(i, null, lv)).get(0));
        int i = shown.indexOf(text);
        // The entry is chosen by its position among the shown labels, and that same number is
        // passed as the id.
        lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
        return shown;
    }

    private backend.Store store(int id) {
        // `get()` throws if no record has this id, which fails the test.
        return backend.data.stores.stream().filter(s -> s.id == id).findFirst().get();
    }

    /** edits a field of the store form through its text dialog */
    private static void edit(Activity a, int field, String text) {
        click(a, field);
        // Clicking a form field opens an AlertDialog, and the latest dialog is taken to be that
        // one; pressing its OK button writes the text back into the form.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) d.findViewById(R.id.et_edit_yourself)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** picks province, city and street line in SelectAddressActivity and hands its result back */
    private static void address(Activity form, int province, int city, String street) {
        click(form, R.id.tw_store_address);
        // The form asks for the address picker with startActivityForResult. Robolectric only
        // records that request, so the picker is built here from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        SelectAddressActivity a = Robolectric.buildActivity(SelectAddressActivity.class, started.intent).setup().get();
        ListView provinces = (ListView) a.findViewById(R.id.lv_province), cities = (ListView) a.findViewById(R.id.lv_city);
        // Provinces arrive asynchronously; clicking before the adapter exists would have nothing
        // to select.
        waitFor("provinces", () -> provinces.getAdapter() != null);
        // Province and city are picked by list position. For example, (1, 1) shows "广东省 深圳市" and
        // is saved as province 2 and city 4, while (0, 1) is saved as province 1 and city 2.
        provinces.performItemClick(null, province, province);
        cities.performItemClick(null, city, city);
        type(a, R.id.et_address, street);
        click(a, R.id.btn_funcotion);
        // The picker's result code and intent are passed to the form's onActivityResult, as the
        // system would do when the picker finishes.
        shadowOf(form).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    private static void save(Activity form, String toast) {
        // Earlier toasts are cleared so that an older toast with the same text cannot satisfy the
        // wait.
        ShadowToast.reset();
        click(form, R.id.btn_funcotion);
        waitForToast(toast);
    }

    @Test
    public void listFiltersByStatusCityAndNameAndPagesOn() throws Exception {
        // Adding 20 branches to the three existing stores makes 23, so a page of 20 is followed by
        // a second page of 3.
        addBranches();
        openList();
        waitFor("first page", () -> rows().size() == 20);
        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist);
        // The list is scrolled down before the pull, so the assertion below can show that loading
        // more rows does not jump back to the top.
        listView().setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        pullListener(ptr).onPullUpToRefresh(ptr);
        waitFor("second page", () -> rows().size() == 23);
        assertTrue("the list stays where it was pulled", listView().getFirstVisiblePosition() > 0);
        // cancelling a search after paging on starts again at page 1
        click(list, R.id.lt_search_input_click);
        click(list, R.id.tw_search_click);
        waitFor("first page again", () -> rows().size() == 20 && list.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);

        type(list, R.id.tw_qrcode_search_input_click, "号店");
        // The search is sent on a key down and key up of Enter. "号店" matches 一号店, 二号店 and 三号店 but
        // none of the 分店 branches.
        list.findViewById(R.id.tw_qrcode_search_input_click).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        list.findViewById(R.id.tw_qrcode_search_input_click).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitRows("一号店", "二号店", "三号店");
        assertEquals("号店", ((TextView) list.findViewById(R.id.tw_qrcode_msg)).getText().toString());

        // The city drop-down lists 全部 and then the cities; picking 宁波市 narrows the search result
        // to 二号店 alone.
        assertEquals(Arrays.asList("全部", "杭州市", "宁波市", "深圳市", "广州市"), pick(R.id.tw_qrcode_employee, "宁波市"));
        waitRows("二号店");
        // The 禁用 status filter is combined with the city and the search, and no disabled store in
        // 宁波市 matches, so the empty text appears.
        pick(R.id.tw_qrcode_status, "禁用");
        waitFor("none", () -> "暂无数据".equals(((TextView) list.findViewById(R.id.tw_loadfail)).getText().toString()));
        assertEquals(Arrays.asList(), rows());
        // Going back to all cities keeps the search and the 禁用 filter, which leaves 三号店, the only
        // disabled store among the three.
        pick(R.id.tw_qrcode_employee, "全部");
        waitRows("三号店");
    }

    @Test
    public void swipedRowDisablesAndEnables() {
        openList();
        waitRows("一号店", "二号店", "三号店");
        // Each pair is {row, enable value expected afterwards}. Row 0 (一号店) offers 禁用 and ends at
        // 1, and row 2 (三号店) offers 启用 and ends at 0, so for stores 1 means disabled.
        for (int[] c : new int[][]{{0, 1}, {2, 0}}) {
            ListView lv = listView();
            // Adapter positions include the list's header views, so the row index is offset by
            // their count.
            View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + c[0], null, lv);
            String action = ((TextView) row.findViewById(R.id.tw_menu)).getText().toString();
            assertEquals(c[1] == 1 ? "禁用" : "启用", action);
            row.findViewById(R.id.ll_li).performClick();
            waitForToast(action + "成功");
            // Rows 0 to 2 are stores 1 to 3, hence `c[0] + 1`.
            assertEquals(c[1], store(c[0] + 1).enable);
            // After each change the list reloads and keeps the same three stores in the same
            // order.
            waitRows("一号店", "二号店", "三号店");
        }
    }

    @Test
    public void detailShowsTheStoreAndEditsEveryField() throws Exception {
        StoreDetailActivity detail = openFirstStore();
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("001", "13912345678", "浙江省 杭州市 西湖区文三路100号", "一号店消费", "收银台码", "启用")));

        click(detail, R.id.btn_funcotion);
        AddAndUpdateActivity form = next(detail, AddAndUpdateActivity.class);
        // The form opens filled from the store shown in the detail, with the address as province,
        // city and street line.
        assertEquals("浙江省 杭州市 西湖区文三路100号", ((TextView) form.findViewById(R.id.tw_store_address)).getText().toString());
        edit(form, R.id.tw_store_name, "一号旗舰店");
        edit(form, R.id.tw_store_no, "101");
        edit(form, R.id.tw_store_phone, "17800138000");
        edit(form, R.id.tw_pay_detail, "旗舰店消费");
        address(form, 1, 1, "福田区1号");
        assertEquals("广东省 深圳市 福田区1号", ((TextView) form.findViewById(R.id.tw_store_address)).getText().toString());
        View sw = form.findViewById(R.id.sn_store_enable);
        // A touch down and up on the switch flips it. The idle runs work posted to the main
        // looper, so the flip from enabled to disabled (saved as 1) is applied before saving.
        sw.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        sw.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();

        click(form, R.id.lt_store_logo);
        // The logo dialog's album entry has to start a GET_CONTENT request; the test answers it
        // with a file URI.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tw_photo_album).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        File png = File.createTempFile("logo", ".png");
        // A small temp file of 8 bytes serves as the chosen image; the last assertion checks that
        // 8 bytes reached the backend.
        Files.write(png.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The upload's loading layout hides when the reply has arrived; saving before that could
        // miss the logo URL.
        waitFor("logo upload", () -> form.findViewById(R.id.lt_load_refresh1).getVisibility() == View.GONE);

        pickSecondCode(form);
        assertEquals("自由金额码", ((TextView) form.findViewById(R.id.tw_store_qrcode_name)).getText().toString());

        save(form, "保存成功");
        backend.Store s = store(1);
        assertEquals(Arrays.asList("一号旗舰店", "101", "17800138000", "旗舰店消费", "福田区1号"),
                Arrays.asList(s.storeName, s.storeNo, s.mobilePhone, s.goodsDescription, s.address));
        // Province 2 and city 4 come from address picks (1, 1), enable 1 from the switch, and code
        // id 2 from the second code in the picker.
        assertEquals(Arrays.asList(2, 4, 1, 2), Arrays.asList(s.province, s.city, s.enable, s.qrcodeId));
        // The saved logo has to be the URL the backend returned for the upload, under its /upload/
        // path.
        assertTrue(s.storeLogo, s.storeLogo.startsWith(backend.url() + "/upload/"));
        assertEquals(8, backend.data.uploads.values().iterator().next().length);
    }

    @Test
    public void editSavesAPickedCodeOrAnAddressAlone() {
        StoreDetailActivity detail = openFirstStore();

        click(detail, R.id.btn_funcotion);
        AddAndUpdateActivity form = next(detail, AddAndUpdateActivity.class);
        pickSecondCode(form);
        save(form, "保存成功");
        assertEquals(2, store(1).qrcodeId);

        // The form is reopened from the same detail activity, so each save is checked alone: the
        // first changes only the code, the second only the address.
        click(detail, R.id.btn_funcotion);
        AddAndUpdateActivity again = next(detail, AddAndUpdateActivity.class);
        address(again, 1, 1, "福田区1号");
        save(again, "保存成功");
        assertEquals(Arrays.asList(2, 4, "福田区1号"), Arrays.asList(store(1).province, store(1).city, store(1).address));
    }

    @Test
    public void listOpenedOfflinePicksCityAndPagesOnOnceOnlineAndClearsWhenOfflineAgain() {
        addBranches(); // 23 stores: the second page has 3
        MainActivity main = login("boss2017", "abc12345");
        // The network is turned off before the list opens, so its first load fails with 网络异常.
        network(false);
        clickText(main, "门店管理");
        list = next(main, StoreListActivity.class);
        waitFor("network failure", () -> "网络异常".equals(text(list, R.id.tw_loadfail)));
        network(true);
        // Once online again, the city drop-down must still open after the failed start; it is then
        // dismissed unused.
        PopupWindow before = popup();
        click(list, R.id.tw_qrcode_employee);
        waitFor("city drop-down", () -> popup() != before);
        popup().dismiss();
        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist);
        // Since page 1 never loaded, pulling up asks for page 2 alone. With 23 stores and 20 per
        // page, that page holds items 21 to 23: 分店18, 分店19 and 分店20.
        pullListener(ptr).onPullUpToRefresh(ptr);
        waitRows("分店18", "分店19", "分店20");

        network(false);
        // A pull-down refresh while offline has to empty the list, both in the adapter and in the
        // child views, apart from header and footer views.
        pullListener(ptr).onPullDownToRefresh(ptr);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(), rows());
        assertEquals(0, listView().getChildCount() - listView().getHeaderViewsCount() - listView().getFooterViewsCount());
    }

    /** the network as the app sees it: on (the device's own) or off */
    private static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Turning off saves the current NetworkInfo so a later `network(true)` can put it back;
        // before any off call the saved value is null.
        if (!on) networkInfo = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? networkInfo : null);
    }

    /**
     * Static, so the saved NetworkInfo survives between calls of the static `network` method.
     */
    private static NetworkInfo networkInfo;

    @Test
    public void addStoreNeedsNameNumberAndProvinceAndARightPhone() {
        openList();
        waitRows("一号店", "二号店", "三号店");
        click(list, R.id.iw_addview);
        AddAndUpdateActivity form = next(list, AddAndUpdateActivity.class);
        // A new store has no code row yet.
        assertEquals(View.GONE, form.findViewById(R.id.lt_store_qrcode).getVisibility());
        // Saving a form that was never changed is refused with 未修改.
        save(form, "未修改");
        edit(form, R.id.tw_store_phone, "12345678901");
        // The phone 12345678901 is rejected when it is entered, so the store saved below has no
        // phone.
        waitForToast("请输入正确手机号");
        // Fresh forms with an address but without the name (missing 0) or without the number
        // (missing 1) must each fail with 资料不完整.
        for (int missing = 0; missing < 2; missing++) {
            AddAndUpdateActivity other = Robolectric.buildActivity(AddAndUpdateActivity.class).setup().get();
            if (missing != 0) edit(other, R.id.tw_store_name, "四号店");
            if (missing != 1) edit(other, R.id.tw_store_no, "004");
            address(other, 0, 1, "海曙区1号");
            save(other, "资料不完整，保存失败");
        }
        edit(form, R.id.tw_store_name, "四号店");
        edit(form, R.id.tw_store_no, "004");
        // A name and a number without an address still fail, so the address is also required.
        save(form, "资料不完整，保存失败");
        address(form, 0, 1, "海曙区1号");
        save(form, "保存成功");
        backend.Store s = store(4);
        // The new store gets id 4. The phone is null because the wrong number was not kept,
        // province 1 and city 2 come from picks (0, 1), and enable is 0, meaning enabled.
        assertEquals(Arrays.asList("四号店", "004", null, 1, 2, "海曙区1号", 0),
                Arrays.asList(s.storeName, s.storeNo, s.mobilePhone, s.province, s.city, s.address, s.enable));
    }

    @Test
    public void storePickerGroupsByCityFiltersAndReturnsTheChoice() {
        login("boss2017", "abc12345");
        SelectStoreActivity picker = Robolectric.buildActivity(SelectStoreActivity.class).setup().get();
        ListView lv = (ListView) picker.findViewById(R.id.list_storeitem);
        // Rows are grouped by city, each city heading followed by its stores.
        waitFor("stores", () -> pickerRows(lv).equals(Arrays.asList("杭州市", "一号店", "宁波市", "二号店", "深圳市", "三号店")));
        synchronized (backend.data) { // the stand-in answers neither request before both are sent
            type(picker, R.id.et_storename, "二");
            type(picker, R.id.et_storename, "二号");
        }
        // Two filters are sent, "二" and then "二号". The wait needs both replies done and the final
        // rows to match "二号", so a late reply to "二" cannot leave the wrong rows on screen.
        waitFor("both replies, filtered", () -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http"))
                && pickerRows(lv).equals(Arrays.asList("宁波市", "二号店")));
        // Position 1 is 二号店, because position 0 is the 宁波市 heading.
        lv.performItemClick(null, 1, 1);
        assertEquals(1001, shadowOf(picker).getResultCode());
        assertEquals("二号店", shadowOf(picker).getResultIntent().getStringExtra("storeName"));
        assertEquals(2, shadowOf(picker).getResultIntent().getIntExtra("storeId", 0));

        SelectStoreActivity all = Robolectric.buildActivity(SelectStoreActivity.class).setup().get();
        click(all, R.id.tv_store_all);
        assertEquals("全部门店", shadowOf(all).getResultIntent().getStringExtra("storeName"));
        // Choosing all stores returns id -1 with the name 全部门店, and the picker closes itself.
        assertEquals(-1, shadowOf(all).getResultIntent().getIntExtra("storeId", 0));
        assertTrue(all.isFinishing());
    }

    private static List<String> pickerRows(ListView lv) {
        List<String> out = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            StroeNameSum s = (StroeNameSum) lv.getAdapter().getItem(i);
            // A row without a store (`value1` null) is a city heading and shows `key1`; otherwise
            // the store's name is used.
            out.add(s.value1 == null ? s.key1 : s.value1.storeName);
        }
        return out;
    }

    /** Opens the form's code picker and picks its second code. */
    private static void pickSecondCode(AddAndUpdateActivity form) {
        click(form, R.id.tw_store_qrcode_name);
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        SelectQRCodeListActivity codes = Robolectric.buildActivity(SelectQRCodeListActivity.class, started.intent).setup().get();
        ListView cl = (ListView) codes.findViewById(R.id.list_storeitem);
        // The wait needs exactly two codes, so position 1 below is the second code, shown
        // afterwards as 自由金额码.
        waitFor("codes", () -> cl.getAdapter() != null && cl.getAdapter().getCount() == 2);
        cl.performItemClick(null, 1, 1);
        shadowOf(form).receiveResult(started.intent, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
    }

    /** Adds 20 stores of the merchant, 分店1 to 分店20, in province 2, city 3. */
    private void addBranches() {
        for (int i = 1; i <= 20; i++) {
            backend.Store s = new backend.Store();
            // Ids 101 to 120 do not clash with stores 1 to 3.
            s.id = 100 + i;
            s.merchantId = 1;
            s.storeName = "分店" + i;
            s.province = 2;
            s.city = 3;
            backend.data.stores.add(s);
        }
    }

    /** Opens the list and the detail of its first store, 一号店. */
    private StoreDetailActivity openFirstStore() {
        openList();
        waitRows("一号店", "二号店", "三号店");
        ListView lv = listView();
        // The first store's position is after the header views; the id passed is 0.
        lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
        StoreDetailActivity detail = next(list, StoreDetailActivity.class);
        // The detail loads asynchronously and is ready once the store's name appears among its
        // texts.
        waitFor("detail", () -> texts(detail.getWindow().getDecorView()).contains("一号店"));
        return detail;
    }
}
