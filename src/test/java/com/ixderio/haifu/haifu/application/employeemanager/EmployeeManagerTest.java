/*
 * Drives the employee screens end to end in Robolectric against a backend whose data the tests
 * seed and read through backend.data. Each test logs in through login, opens a screen, and feeds
 * it taps, touch gestures, dialog input and activity results. It then waits for the loading
 * overlay or a toast before asserting on the drawn rows or the stored accounts. The private
 * helpers share one pattern: act on a view, let the main looper run, then read back what the
 * adapter, the latest dialog or the latest popup shows. Several assertions depend on the seeded
 * accounts coming first in a fixed order, headed by 李店长, 张店员, 赵店员 and 钱店员.
 */
package com.ixderio.haifu.haifu.application.employeemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.employeemanager.employeeadd.EmployeeAddActivity;
import com.ixderio.haifu.haifu.application.employeemanager.employeechangeinfo.EmployeeChangeInfoActivity;
import com.ixderio.haifu.haifu.application.employeemanager.employeechangepwd.EmployeeChangePwdActivity;
import com.ixderio.haifu.haifu.application.employeemanager.employeedetail.EmployeeDetailActivity;
import com.ixderio.haifu.haifu.application.employeemanager.employeemanagerlist.EmployeeManagerActivity;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.NewEmployee;
import com.ixderio.haifu.haifu.base.ui.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import backend.Account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Employees: list, enable/disable, detail, add, edit and password reset through the screens. */
public class EmployeeManagerTest extends AppTest {

    @Test
    public void listsSearchesFiltersAndPages() {
        // The 18 clerks plus the four seeded accounts boss2017 sees make 22 rows. The first page
        // stops at 20, and the second brings the last 2, ending with 员工18 at index 21.
        addStaff(1, 18);
        EmployeeManagerActivity a = openList("boss2017");
        assertEquals(Arrays.asList("李店长", "张店员", "赵店员", "钱店员"), names(a).subList(0, 4));
        assertEquals(20, names(a).size());
        PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.lw_employeelist);
        // This is the same drag as pullUp: scroll to the second-to-last row, let the selection
        // settle, then drag from y 300 to y -200 so the list is pulled past its end and loads the
        // next page.
        pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 2);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        touch(pull, 100, 300, 100, 280, 100, 270, 100, 260, 100, 100, 100, -200);
        waitFor("page 2", () -> names(a).size() == 22);
        assertEquals("员工18", names(a).get(21));

        click(a, R.id.ll_search);
        type(a, R.id.et_input, "赵");
        // Pressing Enter on the input field, not a button, submits the search.
        a.findViewById(R.id.et_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitLoaded(a);
        assertEquals(Collections.singletonList("赵店员"), names(a));
        // Cancelling the search must bring back the unfiltered first page of 20 rows.
        click(a, R.id.tw_cancel);
        waitFor("all again", () -> names(a).size() == 20);

        pick(a, R.id.tw_choose_job, "店长");
        assertEquals(Collections.singletonList("李店长"), names(a));
        // Each filter is set back to 全部 before the next one is set, so every assertion sees one
        // filter alone.
        pick(a, R.id.tw_choose_job, "全部");
        pick(a, R.id.tw_status, "禁用");
        assertEquals(Collections.singletonList("钱店员"), names(a));
        pick(a, R.id.tw_status, "全部");
        click(a, R.id.tw_store_name);
        // The store picker is answered with a result carrying storeName and storeId. Store 2 holds
        // only 赵店员, and the picked store name must replace the filter label.
        answer(a, 1001, new Intent().putExtra("storeName", "二号店").putExtra("storeId", 2));
        waitLoaded(a);
        assertEquals(Collections.singletonList("赵店员"), names(a));
        assertEquals("二号店", ((TextView) a.findViewById(R.id.tw_store_name)).getText().toString());
    }

    @Test
    public void pagesOnAfterAnEmptyPullUpAndCancelledSearchStartsAgainAtPageOne() {
        addStaff(1, 16); // 20 employees: one full page
        EmployeeManagerActivity a = openList("boss2017");
        assertEquals(20, names(a).size());
        // With exactly 20 rows on hand, the pull-up finds nothing more and the screen says so with
        // a toast.
        pullUp(a);
        waitForToast("加载到最后一条");
        // Nine more clerks (员工17 to 员工25) are added after the empty pull-up. The next pull must
        // still load page 2, bringing the total to 29, so the empty answer neither stopped nor
        // skipped the paging.
        addStaff(17, 9);
        pullUp(a);
        waitFor("page 2", () -> names(a).size() == 29);

        click(a, R.id.ll_search);
        // 员工 matches only the 25 added clerks, so the search shows 20 rows and its own second page
        // brings 25.
        type(a, R.id.et_input, "员工");
        a.findViewById(R.id.et_input).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitLoaded(a);
        assertEquals(20, names(a).size());
        pullUp(a);
        waitFor("found page 2", () -> names(a).size() == 25);
        click(a, R.id.tw_cancel);
        // After cancelling, the list must restart at page 1: 20 rows headed by 李店长, not the 25
        // found rows.
        waitFor("all from page 1", () -> names(a).size() == 20 && names(a).get(0).equals("李店长"));
    }

    @Test
    public void employeeWithoutRealNameIsListedShownAndEdited() {
        // This account gets no realname, so it is drawn as the fifth row with empty text after the
        // four seeded ones.
        Account e = new Account();
        e.id = 120;
        e.merchantId = e.storeId = 1;
        e.type = 2;
        e.username = "noname2017";
        backend.data.accounts.add(e);
        EmployeeManagerActivity a = openList("boss2017");
        assertEquals("", names(a).get(4));
        // The detail screen is opened straight from an Intent carrying the id and position extras
        // instead of by tapping the row.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EmployeeDetailActivity.class).putExtra("id", 120).putExtra("position", 5);
        EmployeeDetailActivity d = Robolectric.buildActivity(EmployeeDetailActivity.class, i).setup().get();
        waitFor("detail", () -> "noname2017".equals(text(d, R.id.tw_username)));
        click(d, R.id.btn_funcotion);
        EmployeeChangeInfoActivity c = next(d, EmployeeChangeInfoActivity.class);
        // The edit form must show an empty name for the missing realname.
        assertEquals("", text(c, R.id.tw_first_name));
    }

    @Test
    public void swipedRowDisablesAndEnablesAndDisabledCannotLogIn() {
        // store2017 sees only the three accounts of its store; 赵店员 belongs to store 2, as the
        // filter test shows.
        EmployeeManagerActivity a = openList("store2017");
        assertEquals(Arrays.asList("李店长", "张店员", "钱店员"), names(a));
        // 钱店员 starts disabled, so its swipe menu offers 启用. The two asserts show that in the
        // backend data enable 0 marks an enabled account and 1 a disabled one.
        swipeAndTapAction(a, "钱店员", "启用");
        waitForToast("启用成功");
        assertEquals(0, backend.data.accounts.get(4).enable);
        waitFor("reload", () -> names(a).size() == 3);
        swipeAndTapAction(a, "张店员", "禁用");
        waitForToast("禁用成功");
        assertEquals(1, backend.data.accounts.get(2).enable);

        // The account disabled above is refused at login with its own toast, while another clerk
        // can still log in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, "clerk2017");
        type(login, R.id.password, "abc12345");
        clickText(login, "登录");
        waitForToast("账号已被禁用");
        login("clerk2019", "abc12345");
    }

    @Test
    public void tapOnRowOpensDetail() {
        EmployeeManagerActivity a = openList("boss2017");
        // A single x,y pair makes touch send down and up at the same point, which is a tap.
        touch(row(a, "张店员"), 50, 20);
        EmployeeDetailActivity d = next(a, EmployeeDetailActivity.class);
        View info = d.findViewById(R.id.lt_employee_info);
        waitFor("detail", () -> info.getVisibility() == View.VISIBLE);
        // These are the seeded clerk2017 record's real name, login, sex, phone, store, job and
        // status, as the detail screen renders them.
        assertEquals(Arrays.asList("张店员", "clerk2017", "男", "13712345678", "一号店", "店员", "启用"), Arrays.asList(text(info, R.id.tw_realname),
                text(info, R.id.tw_username), text(info, R.id.tw_sex), text(info, R.id.tw_phone_number), text(info, R.id.tw_storename),
                text(info, R.id.tw_job), text(info, R.id.tw_status)));
    }

    @Test
    public void addsEmployeeRefusingEachMissingField() {
        EmployeeManagerActivity list = openList("boss2017");
        click(list, R.id.tw_add);
        EmployeeAddActivity a = next(list, EmployeeAddActivity.class);
        // Each save with a field missing must be refused with that field's toast. The fields are
        // filled in the form's order, so each save hits the next missing field.
        save(a, "员工姓名不能为空");
        edit(a, R.id.ll_realname, "孙店长");
        save(a, "手机号码不能为空");
        // The form rejects this number with the 请输入正确手机号 toast and leaves the phone dialog open.
        // The same latest dialog is then given a valid number and confirmed.
        edit(a, R.id.ll_phone_number, "12345678901");
        waitForToast("请输入正确手机号");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_edit_yourself)).setText("17312345678");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        save(a, "员工性别不能为空");
        // Wheel index 1 for sex and index 0 for job come back as sex 1 and type 1 in the stored
        // account below.
        choose(a, R.id.ll_sex, 1);
        save(a, "员工职位不能为空");
        choose(a, R.id.ll_job, 0);
        save(a, "所属门店不能为空");
        click(a, R.id.ll_storename);
        answer(a, 1001, new Intent().putExtra("storeName", "二号店").putExtra("storeId", 2));
        save(a, "登录账号不能为空");
        edit(a, R.id.ll_username, "sun2017");
        save(a, "登录密码不能为空");
        edit(a, R.id.ll_password, "pass1234");
        // A successful save finishes the form and appends the account. The account is read back as
        // the last list entry, with enable 0 (enabled).
        save(a, "保存成功");
        assertTrue(a.isFinishing());
        Account e = backend.data.accounts.get(backend.data.accounts.size() - 1);
        assertEquals(Arrays.asList("sun2017", "孙店长", "17312345678", 1, 1, 2, 0),
                Arrays.asList(e.username, e.realname, e.mobilePhone, e.sex, e.type, e.storeId, e.enable));
        // The new credentials must work for a real login.
        login("sun2017", "pass1234");
    }

    @Test
    public void editsEmployeeWithAvatarAndAsksBeforeDroppingChanges() throws Exception {
        EmployeeDetailActivity d = openDetail();
        click(d, R.id.btn_funcotion);
        EmployeeChangeInfoActivity e = next(d, EmployeeChangeInfoActivity.class);
        edit(e, R.id.ll_realname, "张三丰");
        // Leaving with an unsaved change shows a confirmation popup. Its cancel button must close
        // the popup and keep the form open.
        navigateUp(e);
        PopupWindow warning = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("当前设置未保存，确定退出？", ((TextView) warning.getContentView().findViewById(R.id.tw_message)).getText().toString());
        warning.getContentView().findViewById(R.id.bn_cancle).performClick();
        assertTrue(!warning.isShowing() && !e.isFinishing());

        edit(e, R.id.ll_phone_number, "19398765432");
        choose(e, R.id.ll_sex, 1);
        choose(e, R.id.ll_job, 0);
        click(e, R.id.ll_storename);
        answer(e, 1001, new Intent().putExtra("storeName", "二号店").putExtra("storeId", 2));
        // A tap on the status switch flips it; the stored enable of 1 below shows the account ends
        // disabled.
        touch(e.findViewById(R.id.sw_status), 5, 5);
        click(e, R.id.ll_employee_info_icon);
        // Choosing the photo album must start an ACTION_GET_CONTENT request, checked through the
        // Intent that answer returns. The written file's URI is then sent back as that request's
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tw_photo_album).performClick();
        File face = new File(e.getCacheDir(), "face.png");
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(face.toPath(), bytes);
        assertEquals(Intent.ACTION_GET_CONTENT, answer(e, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face))).getAction());
        // The upload is done once the lt_load_refresh overlay is gone again.
        waitFor("upload", () -> e.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
        save(e, "保存成功");
        assertTrue(e.isFinishing());
        // Index 2 is the account behind detail id 3. The portrait is stored as backend.url() plus
        // /upload/f1.png, and the uploaded bytes must equal the file's.
        Account a = backend.data.accounts.get(2);
        assertEquals(Arrays.asList("张三丰", "19398765432", 1, 1, 2, 1, backend.url() + "/upload/f1.png"),
                Arrays.asList(a.realname, a.mobilePhone, a.sex, a.type, a.storeId, a.enable, a.portraitUrl));
        assertArrayEquals(bytes, backend.data.uploads.get("f1.png"));
    }

    @Test
    public void newPhotoAloneIsNotDroppedWithoutAsking() throws Exception {
        EmployeeDetailActivity d = openDetail();
        click(d, R.id.btn_funcotion);
        EmployeeChangeInfoActivity e = next(d, EmployeeChangeInfoActivity.class);
        // Only the photo changes here, yet the back arrow must still ask before dropping it: the
        // form stays open and the popup shows.
        click(e, R.id.ll_employee_info_icon);
        ShadowDialog.getLatestDialog().findViewById(R.id.tw_photo_album).performClick();
        File face = new File(e.getCacheDir(), "face.png");
        Files.write(face.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        answer(e, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
        waitFor("upload", () -> e.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
        navigateUp(e);
        assertTrue(!e.isFinishing() && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void resetsPasswordAndEmployeeLogsInWithIt() {
        EmployeeDetailActivity d = openDetail();
        click(d, R.id.btn_change_pwd);
        EmployeeChangePwdActivity p = next(d, EmployeeChangePwdActivity.class);
        // Mismatched entries are refused first. The matching pair then saves, finishes the screen,
        // and lets clerk2017 log in with the new password.
        type(p, R.id.et_new_pwd, "newpass88");
        type(p, R.id.et_new_pwd_again, "newpass89");
        click(p, R.id.btn_change);
        waitForToast("两次输入不一致");
        type(p, R.id.et_new_pwd_again, "newpass88");
        click(p, R.id.btn_change);
        waitForToast("修改成功");
        assertTrue(p.isFinishing());
        login("clerk2017", "newpass88");
    }

    /** Logs in and opens the employee list (the 员工管理 tile's screen) once its first page is shown. */
    private EmployeeManagerActivity openList(String user) {
        // Every account seeded here shares the password abc12345.
        login(user, "abc12345");
        EmployeeManagerActivity a = Robolectric.buildActivity(EmployeeManagerActivity.class).setup().get();
        waitLoaded(a);
        return a;
    }

    /**
     * Logs in as boss2017 and opens the detail of employee id 3 directly. It returns once
     * lt_employee_info is visible.
     */
    private EmployeeDetailActivity openDetail() {
        login("boss2017", "abc12345");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), EmployeeDetailActivity.class).putExtra("id", 3).putExtra("position", 1);
        EmployeeDetailActivity d = Robolectric.buildActivity(EmployeeDetailActivity.class, i).setup().get();
        waitFor("detail", () -> d.findViewById(R.id.lt_employee_info).getVisibility() == View.VISIBLE);
        return d;
    }

    /**
     * The lt_load_refresh overlay hides when a load ends. Every list change in these tests waits
     * on this before reading rows.
     */
    private static void waitLoaded(Activity a) {
        waitFor("list", () -> a.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
    }

    /** Names of the list's rows as the adapter draws them. */
    private static List<String> names(Activity a) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.lw_employeelist)).getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only NewEmployee items are counted, so any other adapter entry is skipped. Each row
            // is drawn afresh with getView and a null convertView, which also covers rows that are
            // off screen.
            if (list.getAdapter().getItem(i) instanceof NewEmployee) {
                out.add(text(list.getAdapter().getView(i, null, list), R.id.tw_employee_realname));
            }
        }
        return out;
    }

    /** Adds n clerks of store 1, 员工from to 员工(from + n - 1). */
    private void addStaff(int from, int n) {
        // Ids run from 100 + from. For example, from 17 with n 9 gives ids 117 to 125, usernames
        // staff17 to staff25, all clerks (type 2) of merchant and store 1.
        for (int i = from; i < from + n; i++) {
            Account e = new Account();
            e.id = 100 + i;
            e.merchantId = e.storeId = 1;
            e.type = 2;
            e.username = "staff" + i;
            e.realname = "员工" + i;
            backend.data.accounts.add(e);
        }
    }

    /** Drags the list up from its last rows and lets go. */
    private static void pullUp(Activity a) {
        PullToRefreshListView pull = (PullToRefreshListView) a.findViewById(R.id.lw_employeelist);
        // Selecting the second-to-last row brings the list's end on screen; the 100 ms idle lets
        // that settle before the drag.
        pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 2);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        // Six points: down at y 300, moving up through y 100, and up at y -200, far past the
        // list's end.
        touch(pull, 100, 300, 100, 280, 100, 270, 100, 260, 100, 100, 100, -200);
    }

    /** The shown row of this employee. */
    private static View row(Activity a, String name) {
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.lw_employeelist)).getRefreshableView();
        // Only attached child views are searched, so the employee must be on screen. Unlike names,
        // this returns a live view that can be touched.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(name)) return list.getChildAt(i);
        }
        // fail throws, so the return below is never reached.
        fail("no row " + name);
        return null;
    }

    private static void swipeAndTapAction(Activity a, String name, String action) {
        View row = row(a, name);
        int w = row.getWidth();
        // Drags left from 20 px to 260 px short of the row's right edge to reveal the tw_menu
        // action and check its label. It then taps 10 px from the right edge to hit that action.
        touch(row, w - 20, 20, w - 120, 20, w - 220, 20, w - 260, 20);
        assertEquals(action, text(row, R.id.tw_menu));
        touch(row, w - 10, 20);
    }

    /** One finger gesture on v: down at the first x,y pair, moves through the next, up at the last. */
    private static void touch(View v, float... xy) {
        // All events share one down time t and are spaced 20 ms apart.
        long t = SystemClock.uptimeMillis();
        // n is one event per pair, but at least 2. p clamps to the last pair, so with the single
        // pair (50,20) both events use it: down, then up, at 50,20.
        int n = Math.max(xy.length / 2, 2);
        for (int i = 0; i < n; i++) {
            int p = Math.min(i, xy.length / 2 - 1) * 2;
            // The first event is down, the last is up, and all between are moves.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == n - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, action, xy[p], xy[p + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // Idling lets the work the gesture posted to the main looper run before the caller reads
        // the screen.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the filter drop-down under this view and picks the entry. */
    private static void pick(Activity a, int filter, String entry) {
        click(a, filter);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.lw_order_status);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Every entry equal to the given text is clicked, comparing the adapter's items with
            // equals.
            if (entry.equals(items.getAdapter().getItem(i))) items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
        }
        // Picking an entry reloads the list, so this waits for the overlay to clear.
        waitLoaded(a);
    }

    /** Answers the activity that a started for a result; returns the request. */
    private static Intent answer(Activity a, int resultCode, Intent data) {
        // getNextStartedActivity takes the next Intent the activity started, so the click that
        // started the request must come right before this call. resultCode is delivered as given,
        // for example 1001 for the store picker.
        Intent request = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(request, resultCode, data);
        return request;
    }

    /** Taps a form row and confirms its text dialog with this text. */
    private static void edit(Activity a, int row, String value) {
        click(a, row);
        // This relies on the row's click having just opened the text dialog, so it is the latest
        // one.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_edit_yourself)).setText(value);
        d.findViewById(R.id.btn_ok).performClick();
    }

    /** Taps a form row, turns its wheel to this entry and confirms. */
    private static void choose(Activity a, int row, int index) {
        click(a, row);
        // setSeletion turns the wheel to the index, and tw_alert_dialog_ensure confirms it.
        Dialog d = ShadowDialog.getLatestDialog();
        ((WheelView) d.findViewById(R.id.wheel_view_wv)).setSeletion(index);
        d.findViewById(R.id.tw_alert_dialog_ensure).performClick();
    }

    private static void save(Activity a, String toast) {
        // The same btn_funcotion id saves on the add and edit forms; on the detail screen it opens
        // the edit form instead.
        click(a, R.id.btn_funcotion);
        waitForToast(toast);
    }

    /** Taps the toolbar's back arrow. */
    private static void navigateUp(Activity a) {
        ViewGroup toolbar = (ViewGroup) a.findViewById(R.id.toolbar_back_w);
        // Every ImageButton child of the toolbar is clicked; the back arrow is taken to be one of
        // them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
    }

}
