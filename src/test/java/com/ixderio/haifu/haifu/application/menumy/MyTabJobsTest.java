/*
 * Robolectric tests drive the account tab and every screen it opens: message centre, settings,
 * profile, password change, about and update, and feedback. Each test seeds or clears the shared
 * backend's data lists (accounts, orders, notices, advices, uploads) before acting. It then clicks
 * through real views and checks texts, started intents, toasts, preferences and what the backend
 * recorded. Several tests stop the backend part way through and restart it, so the order of stop,
 * act and restart decides which request fails. The private helpers at the end find the tab's
 * fragment view, open both message lists, seed paged messages, pull a list up for its next page,
 * tap switches and fill edit dialogs.
 */
package com.ixderio.haifu.haifu.application.menumy;

import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.bluetoothandprint.BluetoothActivity;
import com.ixderio.haifu.haifu.application.launch.LaunchActivity;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.application.main.index.ReceiveMenoyAction;
import com.ixderio.haifu.haifu.application.main.my.MenuMyFragment;
import com.ixderio.haifu.haifu.application.menumy.about.AboutActivity;
import com.ixderio.haifu.haifu.application.menumy.changepwd.ChangePwdActivity;
import com.ixderio.haifu.haifu.application.menumy.personinfo.PersonInfoActivity;
import com.ixderio.haifu.haifu.application.menumy.setting.SettingActivity;
import com.ixderio.haifu.haifu.application.menumy.suggestion.SuggestionActivity;
import com.ixderio.haifu.haifu.application.messagecenter.MessageCenterActivity;
import com.ixderio.haifu.haifu.application.messagecenter.ordermessage.OrderMessageActivity;
import com.ixderio.haifu.haifu.application.messagecenter.systemmessage.SystemMessageActivity;
import com.ixderio.haifu.haifu.application.order.OrderDetailActivity;
import com.ixderio.haifu.haifu.application.update.UpdateActivity;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.service.DownloadService;
import com.ixderio.haifu.haifu.base.ui.switchbutton.SwitchView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import backend.Account;
import backend.Notice;
import backend.Order;
import okhttp3.OkHttpClient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "my" tab, message centre, settings, profile, password, about and updates, feedback. */
public class MyTabJobsTest extends AppTest {

    /**
     * Checks the header of the owner account and that each of the four rows opens its own screen,
     * then checks how the header changes for an account that has a portrait.
     */
    @Test
    public void myTabShowsOwnSummaryAndOpensEachRow() {
        MainActivity main = login("boss2017", "abc12345");
        View my = myTab(main);
        assertEquals("王老板", text(my, R.id.myusername));
        assertEquals("海付测试商户", text(my, R.id.storename));
        // With no portrait set, the letter view shows the first character of the real name and the
        // icon view stays gone.
        assertEquals("王", text(my, R.id.textView3));
        assertEquals(View.GONE, my.findViewById(R.id.iv_icon).getVisibility());
        assertEquals("未连接", text(my, R.id.textView5));
        // rows and screens are parallel arrays: clicking rows[i] must start screens[i], read from
        // the next started intent, so both must keep the same length and order.
        int[] rows = {R.id.iw_click_message, R.id.bn_setting, R.id.dayinlayout, R.id.aboutlayout};
        Class<?>[] screens = {MessageCenterActivity.class, SettingActivity.class, BluetoothActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            my.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }

        // Giving the second account a portrait URL before it logs in flips the header: the image
        // view becomes visible and the letter view is hidden.
        backend.data.accounts.get(1).portraitUrl = backend.url() + "/upload/a.png";
        my = myTab(login("store2017", "abc12345"));
        assertEquals("李店长", text(my, R.id.myusername));
        assertEquals("一号店", text(my, R.id.storename));
        assertEquals(View.VISIBLE, my.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(View.GONE, my.findViewById(R.id.textView3).getVisibility());
    }

    @Test
    public void messageCentreShowsLatestNoticesAndPagesBothLists() {
        // One timestamp anchors all seeded data, so order 900 is the newest and its amount and
        // today's date show on the centre's trade line.
        long now = System.currentTimeMillis();
        for (int i = 900; i < 903; i++) {
            Order o = new Gson().fromJson("{id:" + i + ",orderNumber:'2099010100000" + i + "',merchantId:1,storeId:1,userId:2,"
                    + "amount:88.8,status:1,type:1,note:''}", Order.class);
            // (i - 900) * 60000L gives order 900 the current time, 901 one minute back and 902 two
            // minutes back.
            o.payTime = now - (i - 900) * 60000L;
            backend.data.orders.add(o);
        }
        // Thirteen notices dated one to thirteen days back; with the notices the backend already
        // holds, the system list also reaches 16 rows.
        for (int i = 1; i <= 13; i++) {
            backend.data.notices.add(new Gson().fromJson("{id:" + (100 + i) + ",title:'通知',content:'<p>通知</p>',releaseTime:"
                    + (now - 86400000L * i) + "}", Notice.class));
        }
        MainActivity main = login("boss2017", "abc12345");
        myTab(main).findViewById(R.id.iw_click_message).performClick();
        MessageCenterActivity centre = next(main, MessageCenterActivity.class);
        // The centre fills its summary asynchronously, so the checks that follow only hold after
        // this poll succeeds.
        waitFor("latest notices", () -> text(centre, R.id.tw_trade_amount).equals("支付金额88.8"));
        assertEquals("收款成功", text(centre, R.id.trade_message_type));
        assertEquals(new SimpleDateFormat("MM月dd日").format(now), text(centre, R.id.tw_trade_time));
        assertEquals("新功能：卡券核销", text(centre, R.id.tw_system_detail));

        // 13 seeded trade notices + 3 new orders = 16: two pages of 15
        click(centre, R.id.rt_trade_message);
        OrderMessageActivity trades = next(centre, OrderMessageActivity.class);
        // pages loads the first 15 rows, then pulls up for the 16th; row 0 is the newest order,
        // 900.
        View first = pages(trades, 16).getView(0, null, null);
        assertTrue(texts(first).containsAll(Arrays.asList("收款成功", "88.80", "支付宝支付")));
        // The detail screen must load the order behind the clicked row, found by its order number.
        first.findViewById(R.id.tw_order_detail).performClick();
        OrderDetailActivity detail = next(trades, OrderDetailActivity.class);
        waitFor("its order", () -> text(detail, R.id.order_number).equals("2099010100000900"));

        click(centre, R.id.rt_system_message);
        SystemMessageActivity system = next(centre, SystemMessageActivity.class);
        // texts gives the row's strings in view order: index 1 is the title and index 2 the body,
        // trimmed of surrounding whitespace before it is compared.
        List<String> row = texts(pages(system, 16).getView(0, null, null));
        assertEquals("新功能：卡券核销|首页新增卡券核销入口。", row.get(1) + "|" + row.get(2).trim());
        // Both pages are already loaded, so this further pull must end with the end-of-list toast.
        pullUp(system);
        waitForToast("加载到最后一条");
    }

    /**
     * Covers an empty first page, a first page that fails while the backend is down, and a page
     * whose data cannot be read, for both lists.
     */
    @Test
    public void messageListsShowAnEmptyFirstPageAndSurviveAFailedOrUnreadableOne() {
        login("boss2017", "abc12345");
        // Clearing after login leaves the session usable while both lists have nothing to return.
        backend.data.orders.clear();
        backend.data.notices.clear();
        for (Activity a : messageLists()) {
            // The loading view hides once the empty reply arrives; the list must stay visible so a
            // pull-down can retry.
            waitFor("no messages", () -> a.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
            assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
            assertEquals(View.VISIBLE, a.findViewById(R.id.lw_qrcodelist).getVisibility()); // so it can be pulled down
        }
        // Lists opened while the backend is stopped must show the network-failure text in their
        // failure view.
        backend.stop();
        List<Activity> lists = messageLists();
        for (Activity a : lists) waitFor("first page fails", () -> "网络异常".equals(text(a, R.id.tw_loadfail)));
        restartBackend();
        // After the restart there are 16 messages; the pull-up asks for page 2, which holds only
        // the 16th, so each adapter ends with one row.
        addMessages(0, 16);
        for (Activity a : lists) {
            pullUp(a);
            waitFor("page 2", () -> rows(a) != null && rows(a).getCount() == 1);
        }
        // This notice has no title and a release time one minute ahead; a freshly built system
        // list must show the data-error text instead of rows.
        backend.data.notices.add(new Gson().fromJson("{id:99,content:'无标题',releaseTime:" + (System.currentTimeMillis() + 60000) + "}", Notice.class));
        SystemMessageActivity system = Robolectric.buildActivity(SystemMessageActivity.class).setup().get();
        waitFor("unreadable page", () -> "获取数据出错".equals(text(system, R.id.tw_loadfail)));
    }

    /**
     * A page that fails or comes back empty must be asked for again on the next pull, without
     * skipping a page or losing the scroll position.
     */
    @Test
    public void messageListsAskAgainForAPageThatFailedOrCameBackEmptyAndKeepTheirPlace() {
        login("boss2017", "abc12345");
        backend.data.orders.clear();
        backend.data.notices.clear();
        // Exactly 15 messages make one full page, so the next pull asks for page 2.
        addMessages(0, 15);
        List<Activity> lists = messageLists();
        for (Activity a : lists) waitFor("page 1", () -> rows(a) != null && rows(a).getCount() == 15);
        backend.stop();
        for (Activity a : lists) {
            // Resetting toasts before each list means waitForToast can only see this list's
            // failure.
            ShadowToast.reset();
            pullUp(a);
            waitForToast("网络异常");
        }
        restartBackend();
        // Fifteen more messages after the restart: the retried page 2 must bring the count to 30,
        // so the failed request did not move the page on.
        addMessages(15, 15);
        for (Activity a : lists) {
            pullUp(a);
            waitFor("page 2", () -> rows(a).getCount() == 30);
            // A first visible position above zero shows that appending kept the scroll place
            // instead of jumping back to the top.
            assertTrue(((PullToRefreshListView) a.findViewById(R.id.lw_qrcodelist)).getRefreshableView().getFirstVisiblePosition() > 0);
            ShadowToast.reset();
            // Page 3 is empty at this point, so this pull must give the end-of-list toast.
            pullUp(a);
            waitForToast("加载到最后一条");
        }
        // One more message makes the repeated request for page 3 return one row, for 31 in total.
        addMessages(30, 1);
        for (Activity a : lists) {
            pullUp(a);
            waitFor("page 3", () -> rows(a).getCount() == 31);
        }
    }

    /**
     * Checks that the keypad plays its key sound, that both switches in settings persist across a
     * rebuilt screen, and that turning sound off silences the keypad.
     */
    @Test
    public void pushAndSoundSwitchesAreKeptAndTheKeypadFollowsSound() throws Exception {
        MainActivity main = login("clerk2017", "abc12345");
        // Focusing the amount field opens the keypad popup; the digit key's click listener is a
        // ReceiveMenoyAction whose private SoundPool field sp is read by reflection to get its
        // shadow.
        main.findViewById(R.id.countMoney).requestFocus();
        View key = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_1);
        Field sp = ReceiveMenoyAction.class.getDeclaredField("sp");
        sp.setAccessible(true);
        ShadowSoundPool sound = shadowOf((SoundPool) sp.get(shadowOf(key).getOnClickListener()));
        key.performClick();
        assertTrue(sound.wasResourcePlayed(R.raw.test));

        myTab(main).findViewById(R.id.bn_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        assertEquals("张店员", text(setting, R.id.tw_name));
        // The same SharedPreferences object is read before and after the taps, so it reflects the
        // switch's writes directly.
        SharedPreferences push = setting.getSharedPreferences("push_standin", Context.MODE_PRIVATE);
        assertTrue(push.getBoolean("on", false));
        // tap sends raw down and up events, since the switch reacts to touch and not to
        // performClick.
        tap(setting.findViewById(R.id.msg_switch_commen_btn));
        tap(setting.findViewById(R.id.sound_switch_commen_btn));
        assertFalse(push.getBoolean("on", true));

        // A new SettingActivity must restore both switches as off from what was stored.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SwitchView) again.findViewById(R.id.msg_switch_commen_btn)).getIsOpen());
        assertFalse(((SwitchView) again.findViewById(R.id.sound_switch_commen_btn)).getIsOpen());
        assertFalse(push.getBoolean("on", true));
        // Clearing the played record isolates the second key press, which must now play nothing.
        sound.clearPlayed();
        key.performClick();
        assertFalse(sound.wasResourcePlayed(R.raw.test));
    }

    @Test
    public void profileChangesAvatarNamePhoneAndSex() throws Exception {
        // accounts.get(1) is the account logged in next; its fields are compared at the end to
        // confirm the backend took every change.
        Account me = backend.data.accounts.get(1);
        MainActivity main = login("store2017", "abc12345");
        myTab(main).findViewById(R.id.bn_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.ll_personal_info);
        PersonInfoActivity info = next(setting, PersonInfoActivity.class);
        assertEquals("女", text(info, R.id.tw_gender));

        click(info, R.id.ll_personal_info);
        // Choosing the album option in the latest dialog must start a GET_CONTENT picker for a
        // result.
        ShadowDialog.getLatestDialog().findViewById(R.id.tw_photo_album).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A small byte array in a temp .png file; the same bytes must reach the backend's uploads.
        File png = File.createTempFile("avatar", ".png");
        png.deleteOnExit();
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G'};
        Files.write(png.toPath(), bytes);
        // Returning the picker result with the file's URI starts the upload.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitForToast("修改成功");
        // The uploads key is the part of the new portrait URL after its last slash; for example, a
        // URL ending in /upload/x.png is stored under x.png.
        assertArrayEquals(bytes, backend.data.uploads.get(me.portraitUrl.substring(me.portraitUrl.lastIndexOf('/') + 1)));
        // The new portrait URL must also be saved in the MyInfoUtils preferences.
        assertEquals(me.portraitUrl, MyInfoUtils.getInstance(info).getMySharedPreferences().getString("portraitUrl", null));
        assertEquals(View.VISIBLE, info.findViewById(R.id.iv_icon).getVisibility());

        click(info, R.id.ll_name);
        // An empty name is refused with its toast and the dialog stays open; the valid name closes
        // it.
        enter("", "姓名不能为空");
        enter("李小店", null);
        waitFor("name", () -> text(info, R.id.tw_name).equals("李小店"));
        click(info, R.id.ll_phone_number);
        // The first number fails the phone check and stays in the dialog; the second is accepted.
        enter("12345678901", "请输入正确手机号");
        enter("17712345678", null);
        waitFor("phone", () -> text(info, R.id.tw_phone_number).equals("17712345678"));
        click(info, R.id.ll_gender);
        // Confirming the gender dialog flips the shown value to the other gender.
        ShadowDialog.getLatestDialog().findViewById(R.id.tw_alert_dialog_ensure).performClick();
        waitFor("sex", () -> text(info, R.id.tw_gender).equals("男"));
        // One joined string checks the name, the phone and the stored sex code 0 on the backend
        // account together.
        assertEquals("李小店 17712345678 0", me.realname + " " + me.mobilePhone + " " + me.sex);
    }

    @Test
    public void changePasswordChecksInOrderAndTheNextLoginNeedsTheNewOne() {
        MainActivity main = login("clerk2017", "abc12345");
        myTab(main).findViewById(R.id.bn_setting).performClick();
        SettingActivity setting = next(main, SettingActivity.class);
        click(setting, R.id.tw_change_pwd);
        ChangePwdActivity pwd = next(setting, ChangePwdActivity.class);
        // Each row holds old, new and confirm values and the expected toast; every row passes all
        // checks of the rows before it, so each toast tests exactly one check in the order the
        // screen applies them.
        String[][] steps = {{"", "", "", "原始密码不能为空"}, {"abc12345", "", "", "新密码不能为空"},
                {"abc12345", "new12345", "", "确认密码不能为空"}, {"abc12345", "new12345", "new123456", "新密码与确认密码不一致"},
                {"abc12345", "abc12345", "abc12345", "两次输入相同"}, {"abc12345", "12345678", "12345678", "请输入合法密码"},
                {"wrong123", "new12345", "new12345", "原始密码错误"}, {"abc12345", "new12345", "new12345", "修改成功"}};
        // The fields are retyped for every row, so no value carries over from a refused attempt.
        for (String[] s : steps) {
            type(pwd, R.id.et_old_pwd, s[0]);
            type(pwd, R.id.et_new_pwd, s[1]);
            type(pwd, R.id.et_new_pwd_again, s[2]);
            click(pwd, R.id.btn_change);
            waitForToast(s[3]);
        }
        // Only the last row succeeds, and it closes the screen.
        assertTrue(pwd.isFinishing());

        // A fresh login screen with the old password must be refused; the base login helper then
        // signs in with the new one.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.account, "clerk2017");
        type(login, R.id.password, "abc12345");
        clickText(login, "登录");
        waitForToast("用户名或密码错误");
        login("clerk2017", "new12345");
    }

    @Test
    public void aboutOffersTheNewerVersionsDownloadThenItsInstall() throws Exception {
        MainActivity main = login("boss2017", "abc12345");
        myTab(main).findViewById(R.id.aboutlayout).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        assertEquals("版本号：1.0.0", text(about, R.id.tw_version_code));
        // The update row gets its click listener only once the version check returns, so this poll
        // is the sign that the check is done.
        waitFor("version check", () -> about.findViewById(R.id.ll_search_update).hasOnClickListeners());
        click(about, R.id.ll_search_update);
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("是否下载最新安装包", text(pop, R.id.tw_update));
        // Confirming queues a DownloadManager request whose id is kept in
        // DownloadService._dwonloadID; its source URI and target file name are checked.
        pop.findViewById(R.id.bn_update_ok).performClick();
        DownloadManager.Request request = shadowOf((DownloadManager) about.getSystemService(Context.DOWNLOAD_SERVICE))
                .getRequest(DownloadService._dwonloadID);
        assertEquals(backend.url() + "/android/app-release.apk", shadowOf(request).getUri().toString());
        assertEquals("haipayv1.0.1.apk", shadowOf(request).getDestination().getLastPathSegment());

        // Creating the file the download would have produced turns the same row into an install
        // offer.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "haipayv1.0.1.apk");
        apk.getParentFile().mkdirs();
        assertTrue(apk.createNewFile());
        click(about, R.id.ll_search_update);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("是否安装", text(pop, R.id.tw_update));
        pop.findViewById(R.id.bn_update_ok).performClick();
        assertInstalls(shadowOf(about).getNextStartedActivity(), "file://" + apk.getAbsolutePath());

        // a download the auto-updater finished opens UpdateActivity, which installs it
        Intent intent = new Intent(about, UpdateActivity.class).putExtra("downloadFileUriPath", "file:///sdcard/Download/haipay.apk");
        // The controller also signals window focus, and only then is the install popup read.
        ActivityController<UpdateActivity> update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().windowFocusChanged(true);
        pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("是否安装", text(pop, R.id.tw_update));
        pop.findViewById(R.id.bn_update_ok).performClick();
        assertInstalls(shadowOf(update.get()).getNextStartedActivity(), "file:///sdcard/Download/haipay.apk");
        // UpdateActivity finishes itself after starting the installer.
        assertTrue(update.get().isFinishing());
    }

    @Test
    public void aboutWithTheSameVersionSaysLatest() {
        // With the backend's version equal to the installed one, the row reads as latest and a
        // click only shows a toast.
        backend.data.appVersion = "v1.0.0";
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor("version check", () -> about.findViewById(R.id.ll_search_update).hasOnClickListeners());
        assertEquals("已是最新版本", text(about, R.id.tw_search_update));
        click(about, R.id.ll_search_update);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        // No popup window may have been created at any point in this test.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void launchUpdateCheckThatFailsDoesNotCrash() throws Exception {
        // Launch must start DownloadService; the service is then built from that same intent with
        // the backend already stopped.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent started = shadowOf(launch).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        backend.stop();
        ServiceController<DownloadService> service = Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
        // The service's private OkHttpClient is read by reflection so the test can wait until its
        // dispatcher has no running calls.
        Field f = DownloadService.class.getDeclaredField("client");
        f.setAccessible(true);
        OkHttpClient client = (OkHttpClient) f.get(service.get());
        waitFor("version check", () -> client.dispatcher().runningCallsCount() == 0);
        // A failed version check must queue no download.
        assertEquals(0, shadowOf((DownloadManager) launch.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
        service.destroy();
    }

    @Test
    public void feedbackNeedsAMessageAndIsKept() {
        MainActivity main = login("clerk2017", "abc12345");
        myTab(main).findViewById(R.id.aboutlayout).performClick();
        AboutActivity about = next(main, AboutActivity.class);
        waitFor("about ready", () -> about.findViewById(R.id.ll_suggestion).hasOnClickListeners());
        click(about, R.id.ll_suggestion);
        SuggestionActivity suggestion = next(about, SuggestionActivity.class);
        // The empty-message refusal comes at once, so the toast is read without waiting and no
        // advice is stored.
        click(suggestion, R.id.btn_funcotion);
        assertEquals("留言内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.data.advices.isEmpty());
        type(suggestion, R.id.et_suggestion_message, "希望增加日报");
        type(suggestion, R.id.et_suggestion_contacts, "张店员 13712345678");
        click(suggestion, R.id.btn_funcotion);
        waitForToast("提交成功");
        assertTrue(suggestion.isFinishing());
        Map<String, Object> advice = backend.data.advices.get(0);
        // The advice stores the message as content, the contact field as title and user id 3 for
        // this account.
        assertEquals("希望增加日报|张店员 13712345678|3", advice.get("content") + "|" + advice.get("title") + "|" + advice.get("userId"));
    }

    @Test
    public void feedbackWithoutALoginAsksForOne() {
        // Without a login, submitting must open the login screen with the re-login toast and store
        // nothing.
        SuggestionActivity suggestion = Robolectric.buildActivity(SuggestionActivity.class).setup().get();
        type(suggestion, R.id.et_suggestion_message, "希望增加日报");
        click(suggestion, R.id.btn_funcotion);
        next(suggestion, LoginActivity.class);
        waitForToast("请重新登录");
        assertTrue(backend.data.advices.isEmpty());
    }

    @Test
    public void emptyRealNameShowsNoLetter() {
        // accounts.get(2) is the account logged in below; an empty real name must leave both the
        // name and the letter views empty.
        backend.data.accounts.get(2).realname = "";
        View my = myTab(login("clerk2017", "abc12345"));
        assertEquals("", text(my, R.id.myusername));
        assertEquals("", text(my, R.id.textView3));
    }

    @Test
    public void profileRefreshThatFailsSaysSo() throws Exception {
        login("store2017", "abc12345");
        PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        click(info, R.id.ll_name);
        enter("李小店", null);
        // the change is made; the stand-in stops before the profile is fetched again
        Handler handler = info.handler;
        for (long end = System.currentTimeMillis() + 10000; !handler.hasMessages(101); Thread.sleep(10)) {
            assertTrue("change reply", System.currentTimeMillis() < end);
        }
        backend.stop();
        waitForToast("操作失败");
    }

    @Test
    public void updatePopupClosedByBackOpensAgain() {
        // After the popup is dismissed, a second click must create a new popup that is showing,
        // not reuse the dismissed one.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        waitFor("version check", () -> about.findViewById(R.id.ll_search_update).hasOnClickListeners());
        click(about, R.id.ll_search_update);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.dismiss(); // what a touch outside or Back does
        click(about, R.id.ll_search_update);
        PopupWindow again = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(again != pop && again.isShowing());
    }

    @Test
    public void switchSetByTheScreenIsRedrawn() {
        // A switch whose stored state changes while the screen is paused must update on resume and
        // redraw itself.
        login("clerk2017", "abc12345");
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        SwitchView msg = (SwitchView) setting.get().findViewById(R.id.msg_switch_commen_btn);
        assertTrue(msg.getIsOpen());
        // The invalidation flag is cleared first, so wasInvalidated can only report a redraw
        // caused by the resume.
        shadowOf(msg).clearWasInvalidated();
        MyInfoUtils.getInstance(setting.get()).getEditor().putBoolean("MessageStatus", false).commit();
        setting.pause().resume();
        assertFalse(msg.getIsOpen());
        assertTrue("redrawn", shadowOf(msg).wasInvalidated());
    }

    /**
     * Clicks the tab, drains the main looper so the fragment transaction runs, then returns the
     * view of the first MenuMyFragment found, or fails the test.
     */
    private static View myTab(MainActivity main) {
        click(main, R.id.txt_my);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MenuMyFragment) return f.getView();
        }
        throw new AssertionError("no my tab");
    }

    /** The trade and the system notice lists, opened. */
    private static List<Activity> messageLists() {
        return Arrays.asList(Robolectric.buildActivity(OrderMessageActivity.class).setup().get(),
                Robolectric.buildActivity(SystemMessageActivity.class).setup().get());
    }

    /** Adds n paid orders of boss2017 (its trade notices) and n system notices, the i-th of each i minutes old. */
    private void addMessages(int from, int n) {
        long now = System.currentTimeMillis();
        for (int i = from; i < from + n; i++) {
            Order o = new Gson().fromJson("{id:" + (900 + i) + ",orderNumber:'20990101000" + (900 + i) + "',merchantId:1,storeId:1,userId:2,"
                    + "amount:8.8,status:1,type:1,note:''}", Order.class);
            o.payTime = now - i * 60000L;
            backend.data.orders.add(o);
            // Each notice shares its order's time, so both lists sort the new messages the same
            // way.
            backend.data.notices.add(new Gson().fromJson("{id:" + (900 + i) + ",title:'通知',content:'通知',releaseTime:" + o.payTime + "}", Notice.class));
        }
    }

    /** Waits for the list's first page, pulls up for the next and returns the rows once they are `total`. */
    private static ListAdapter pages(Activity a, int total) {
        // Assumes a page size of 15; total must be above 15 and fit within page two.
        waitFor("page 1", () -> rows(a) != null && rows(a).getCount() == 15);
        pullUp(a);
        waitFor("page 2", () -> rows(a).getCount() == total);
        return rows(a);
    }

    private static ListAdapter rows(Activity a) {
        ListAdapter rows = ((PullToRefreshListView) a.findViewById(R.id.lw_qrcodelist)).getRefreshableView().getAdapter();
        // The list wraps the adapter in a HeaderViewListAdapter when a header or footer is added;
        // unwrapping keeps getCount to data rows only.
        return rows instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows;
    }

    /** Drags the list up from its last row, past the footer, and lets go. */
    private static void pullUp(Activity a) {
        PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lw_qrcodelist);
        // getCount includes the footer, so count minus 2 is the last data row, which brings the
        // list's end into view.
        ptr.getRefreshableView().setSelection(ptr.getRefreshableView().getCount() - 2); // the footer cannot be selected
        shadowOf(Looper.getMainLooper()).idle();
        // A down at y 300, small moves to 280 and 270, a long jump to 20 and an up, 50 ms apart,
        // drag the list upward from its end and let go.
        float[] ys = {300, 280, 270, 20, 20};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            ptr.dispatchTouchEvent(MotionEvent.obtain(0, i * 50, action, 100, ys[i], 0));
        }
    }

    /** A finger tap (down and up on the spot), as the switches take it. */
    private static void tap(View v) {
        // Down and up land on the same point 10 ms apart; draining the looper afterwards runs any
        // work the switch posts.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the open edit dialog and presses its OK; a refused entry shows `refusal` and keeps it open. */
    private static void enter(String text, String refusal) {
        // Uses the latest dialog, so it must follow straight after the click that opens the edit
        // dialog.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.et_edit_yourself)).setText(text);
        d.findViewById(R.id.btn_ok).performClick();
        if (refusal != null) assertEquals(refusal, ShadowToast.getTextOfLatestToast());
        // The dialog must stay open exactly when a refusal is expected.
        assertEquals(refusal != null, d.isShowing());
    }

    /**
     * An install is an ACTION_VIEW intent on the given file URI with the APK MIME type.
     */
    private static void assertInstalls(Intent view, String apk) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(apk, view.getDataString());
        assertEquals("application/vnd.android.package-archive", view.getType());
    }
}
