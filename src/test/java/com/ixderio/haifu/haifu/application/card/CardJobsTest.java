/*
 * Robolectric tests of coupon redemption: the day-by-day list of redeemed coupons, search, paging,
 * scanning or typing a code, the detail page and redeeming. The tests change the backend's coupon
 * list directly: openList() sets consume times relative to now, redeemed() adds rows, and single
 * coupons are changed to steer the server's replies. openList() keeps the list screen's
 * ActivityController in `listScreen`, so a test can later pause and resume that same screen to
 * reload it. titles() reads rows by building each one through the adapter, so it does not depend
 * on which rows are laid out.
 */
package com.ixderio.haifu.haifu.application.card;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.card.carddetail.CardDetailActivity;
import com.ixderio.haifu.haifu.application.card.maincard.MainCardActivity;
import com.ixderio.haifu.haifu.application.card.scancard.CardScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.Coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupons redeemed by day, search, scan or type a code, detail, redeem. */
public class CardJobsTest extends AppTest {
    /**
     * Milliseconds in a day, used to move consume times and to format the date label.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Set by openList(); the redeem test pauses and resumes it so the list reloads.
     */
    private ActivityController<MainCardActivity> listScreen;

    @Test
    public void listsRedeemedByDaySearchesAndPagesOn() throws Exception {
        MainCardActivity list = openList("boss2017");
        assertEquals("今天", text(list, R.id.tw_select_card_time));
        assertEquals(Arrays.asList("无门槛10元券", "开业礼品"), titles(list));

        // Each tap on the back arrow loads one day earlier.
        click(list, R.id.iw_icon_back_row);
        waitFor("yesterday", () -> titles(list).equals(Arrays.asList("九折券")));
        assertEquals("昨天", text(list, R.id.tw_select_card_time));
        click(list, R.id.iw_icon_back_row);
        // Two days back has no redeemed coupons: a toast and an empty list.
        waitForToast("暂无数据");
        assertEquals(Arrays.asList(), titles(list));
        // From two days back the label is a MM月dd日 date instead of a word.
        assertEquals(new SimpleDateFormat("MM月dd日").format(System.currentTimeMillis() - 2 * DAY), text(list, R.id.tw_select_card_time));
        click(list, R.id.iw_icon_go_row);
        waitFor("yesterday again", () -> titles(list).equals(Arrays.asList("九折券")));
        click(list, R.id.iw_icon_go_row);
        waitFor("today again", () -> titles(list).equals(Arrays.asList("无门槛10元券", "开业礼品")));
        click(list, R.id.iw_icon_go_row);
        // Checked right after the tap: going past today starts no load.
        assertEquals("no load past today", View.GONE, list.findViewById(R.id.lt_load_refresh).getVisibility());
        assertEquals("今天", text(list, R.id.tw_select_card_time));

        click(list, R.id.lt_search_input_click);
        type(list, R.id.tw_qrcode_search_input_click, "礼品");
        list.findViewById(R.id.tw_qrcode_search_input_click).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Enter down then up on the search field starts the name search.
        list.findViewById(R.id.tw_qrcode_search_input_click).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor("named", () -> titles(list).equals(Arrays.asList("开业礼品")));
        // The query stays shown in tw_qrcode_msg while the search results are listed.
        assertEquals("礼品", text(list, R.id.tw_qrcode_msg));
        click(list, R.id.lt_search_input_click);
        // These taps return to the whole of today's list.
        click(list, R.id.tw_search_click);
        waitFor("all of today", () -> titles(list).equals(Arrays.asList("无门槛10元券", "开业礼品")));

        // 20 more rows today, each 1 ms older than the last; with today's 2 seeded rows the day
        // has 22, so page 1 holds 20 and page 2 the other 2.
        for (int i = 0; i < 20; i++) redeemed(20 + i, "券" + i, System.currentTimeMillis() - 1000 - i);
        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist);
        PullToRefreshBase.OnRefreshListener2<ListView> pull = pullListener(ptr);
        pull.onPullDownToRefresh(ptr);
        waitFor("page 1", () -> titles(list).size() == 20);
        ListView lv = ptr.getRefreshableView();
        // The list needs a measure and layout before setSelection and getFirstVisiblePosition mean
        // anything.
        layOut(lv);
        lv.setSelection(15);
        layOut(lv);
        pull.onPullUpToRefresh(ptr);
        waitFor("page 2", () -> titles(list).size() == 22);
        layOut(lv);
        // Appending page 2 must keep the first visible row at 15 rather than jump to the top.
        assertEquals("the list stays where it was scrolled", 15, lv.getFirstVisiblePosition());
        pull.onPullUpToRefresh(ptr);
        // A third pull finds no more rows: the toast shows and the count stays 22.
        waitForToast("加载到最后一条");
        assertEquals(22, titles(list).size());

        // With the backend stopped, the next day change fails.
        backend.stop();
        click(list, R.id.iw_icon_back_row);
        waitFor("network failure", () -> list.findViewById(R.id.lt_loadfail).getVisibility() == View.VISIBLE);
        assertEquals("网络异常", text(list, R.id.tw_loadfail));
        layOut(lv);
        // Scrolls the laid-out list after the failure; titles() then reads no rows.
        lv.scrollListBy(200);
        assertEquals(Arrays.asList(), titles(list));
    }

    @Test
    public void pullUpAfterAnEmptyFirstLoadShowsWhatItBrings() {
        backend.data.coupons.get(5).consumeUserId = 2;   // the clerk has redeemed nothing today
        MainCardActivity list = openList("clerk2017");
        waitForToast("暂无数据");
        // 21 rows: the 20 newest fill page 1, and i = 20, the oldest with time now - 1020, is
        // alone on page 2.
        for (int i = 0; i < 21; i++) redeemed(20 + i, "券" + i, System.currentTimeMillis() - 1000 - i);
        PullToRefreshListView ptr = (PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist);
        // Pulling up after the empty first load asks for page 2, so the list shows just that one
        // row.
        pullListener(ptr).onPullUpToRefresh(ptr);
        waitFor("page 2", () -> titles(list).equals(Arrays.asList("券20")));
    }

    @Test
    public void typedCodeOpensItsDetailAndEmptyOrLettersAreRefused() {
        CardScanActivity scan = openScan(openList("store2017"));
        click(scan, R.id.tw_card_input_number);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.et_edit_yourself);
        // OK on an empty field leaves the dialog open.
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isShowing());
        for (int key : new int[]{KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_2}) {
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        }
        // Of A, 1, X, 2 only the digits are kept.
        assertEquals("12", input.getText().toString());
        input.setText("1000000000011");
        // 13 digits set, 12 kept: the field holds at most 12 characters.
        assertEquals("100000000001", input.getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertFalse(dialog.isShowing());

        CardDetailActivity detail = next(scan, CardDetailActivity.class);
        // The scan screen finishes once it opens the detail.
        assertTrue(scan.isFinishing());
        waitFor("detail", () -> "会员专享券".equals(text(detail, R.id.tw_card_title)));
        assertEquals("待核销", text(detail, R.id.tw_car_status));
        assertEquals("100000000001", text(detail, R.id.tw_card_num));
        assertEquals("2017.01.01－2030.12.31", text(detail, R.id.tw_card_time));
        assertEquals("每人限用一张\n可与其他优惠共享", text(detail, R.id.tw_card_use));
        assertEquals("凭券享会员价", text(detail, R.id.tw_card_note));
        assertEquals("周一至周五 09:00-21:00", text(detail, R.id.tw_card_time_cut));

        String[][] others = {{"100000000002", "赠送饮品一杯"}, {"100000000003", "8.0折"},
                {"100000000004", "价值20.00元代金券一张，消费满100.00元可用"}, {"100000000005", "双人套餐一份"}};
        // Codes 002 to 005 are other coupon kinds; each shows its own note text in tw_card_note.
        for (String[] o : others) assertEquals(o[1], text(detail(o[0]), R.id.tw_card_note));
    }

    @Test
    public void redeemWithNoteShowsSuccessAndJoinsTodaysList() {
        MainCardActivity list = openList("store2017");
        assertEquals(Arrays.asList("无门槛10元券"), titles(list));
        CardScanActivity scan = openScan(list);
        // A scanned code opens the detail of that coupon.
        scan.onScanQRCodeSuccess("100000000005");
        CardDetailActivity detail = next(scan, CardDetailActivity.class);
        waitFor("detail", () -> "待核销".equals(text(detail, R.id.tw_car_status)));
        type(detail, R.id.et_card_note, "熟客");
        click(detail, R.id.ok_button);
        waitFor("redeemed", () -> "核销成功".equals(text(detail, R.id.tw_car_status)));
        assertEquals(View.GONE, detail.findViewById(R.id.ok_button).getVisibility());
        // After redeeming, tw_card_time shows today's date.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()), text(detail, R.id.tw_card_time));
        // Index 4 of the backend list is coupon 100000000005; user 2 is the store2017 login.
        Coupon c = backend.data.coupons.get(4);
        assertTrue(c.consumed);
        assertEquals("熟客", c.consumeNote);
        assertEquals(2, c.consumeUserId);

        // Pause and resume of the kept controller make the list load today again; the new redeem
        // is newest and lists first.
        listScreen.pause().resume();
        waitFor("today's list", () -> titles(list).equals(Arrays.asList("双人套餐券", "无门槛10元券")));
    }

    @Test
    public void redeemedOrUnknownCodeIsToldAndScanningGoesOn() {
        CardScanActivity scan = openScan(openList("clerk2017"));
        // Coupon 006 is already redeemed.
        scan.onScanQRCodeSuccess("100000000006");
        waitForToast("该券已核销");
        // The loading view hides after each refusal, so scanning can go on.
        assertEquals(View.GONE, scan.findViewById(R.id.loading_pay).getVisibility());
        scan.onScanQRCodeSuccess("999999999999");
        waitForToast("卡券不存在");
        assertEquals(View.GONE, scan.findViewById(R.id.loading_pay).getVisibility());
        assertFalse(scan.isFinishing());
        // Neither refusal starts a screen.
        assertNull(shadowOf(scan).getNextStartedActivity());

        // a redeem that the stand-in refuses (redeemed meanwhile) shows its message on the detail
        CardDetailActivity detail = detail("100000000001");
        // Marked redeemed after the detail loaded, so the page still offers the redeem button and
        // the server refuses it.
        backend.data.coupons.get(0).consumed = true;
        click(detail, R.id.ok_button);
        waitFor("refusal", () -> "该券已核销".equals(text(detail, R.id.tw_loadfail)));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.lt_loadfail).getVisibility());
    }

    // ---- helpers ----

    /** logs in and opens the 卡券核销 tile; the seeded redeemed coupons fall today (006, 008) and yesterday (007) */
    private MainCardActivity openList(String user) {
        long now = System.currentTimeMillis();
        for (Coupon c : backend.data.coupons) {
            // Codes ending 7 fall yesterday and 8 at now - 2000; others at now - 1000, so 006 is
            // newer than 008 and lists first.
            if (c.consumed) c.consumeTime = c.code.endsWith("7") ? now - DAY : c.code.endsWith("8") ? now - 2000 : now - 1000;
        }
        Activity main = login(user, "abc12345");
        clickText(main, "卡券核销");
        // clickText starts the list at once, so the intent is read without waiting.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(MainCardActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs create, start and resume; the controller is kept for later pause and
        // resume.
        listScreen = Robolectric.buildActivity(MainCardActivity.class, started).setup();
        MainCardActivity list = listScreen.get();
        // lt_load_refresh turns GONE once the first load has ended.
        waitFor("list", () -> list.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
        return list;
    }

    private static CardScanActivity openScan(MainCardActivity list) {
        click(list, R.id.tw_scan_qrcode);
        return next(list, CardScanActivity.class);
    }

    private static CardDetailActivity detail(String code) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CardDetailActivity.class).putExtra("cardNumber", code);
        CardDetailActivity d = Robolectric.buildActivity(CardDetailActivity.class, i).setup().get();
        // The code shows in tw_card_num only after the detail has loaded.
        waitFor("detail " + code, () -> text(d, R.id.tw_card_num).equals(code));
        return d;
    }

    private void redeemed(int id, String title, long time) {
        Coupon c = new Coupon();
        c.id = id;
        c.merchantId = 1;
        // A 12-digit code, e.g. id 20 gives 200000000020.
        c.code = "2000000000" + id;
        c.title = title;
        c.codeType = 1;
        c.consumed = true;
        c.consumeTime = time;
        c.consumeStoreId = 1;
        // Merchant 1, store 1 and user 3 for every row added here.
        c.consumeUserId = 3;
        backend.data.coupons.add(c);
    }

    /** measures and lays the list out as a 480x300 view */
    private static void layOut(View v) {
        // EXACTLY specs force 480x300 whatever the content.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 300);
    }

    /** the titles on the list's rows */
    private static List<String> titles(MainCardActivity list) {
        List<String> out = new ArrayList<>();
        ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lw_qrcodelist)).getRefreshableView();
        // No rows when the list has no adapter or is hidden, as after the network failure.
        if (lv.getAdapter() == null || list.findViewById(R.id.lw_qrcodelist).getVisibility() != View.VISIBLE) return out;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView builds each row fresh, so rows off screen are read too.
            TextView t = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tw_card_title);
            if (t != null) out.add(t.getText().toString());
        }
        return out;
    }

}
