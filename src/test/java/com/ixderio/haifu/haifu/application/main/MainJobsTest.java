/*
 * Drives the main screen under Robolectric against the backend object that AppTest supplies. Each
 * test logs in as a clerk, store or merchant account, presses views by id, and checks the
 * activities started, the toasts shown and the orders the backend records. The private helpers
 * work together: keypad focuses the amount box and returns the popup it opens, keys turns a string
 * of key letters into presses on that popup, decode reads a drawn QR bitmap back to text with
 * ZXing, shown finds the one visible tab fragment, and exits intercepts System.exit. Replies
 * arrive asynchronously, so checks on them go through waitFor or waitForToast.
 */
package com.ixderio.haifu.haifu.application.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.card.maincard.MainCardActivity;
import com.ixderio.haifu.haifu.application.employeemanager.employeemanagerlist.EmployeeManagerActivity;
import com.ixderio.haifu.haifu.application.main.index.MainIndexFragment;
import com.ixderio.haifu.haifu.application.main.index.ReceiveMenoyAction;
import com.ixderio.haifu.haifu.application.main.my.MenuMyFragment;
import com.ixderio.haifu.haifu.application.main.orderlist.OrderFragment;
import com.ixderio.haifu.haifu.application.order.ReceiveSuccess;
import com.ixderio.haifu.haifu.application.pay.PayCode;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.QRCodeListActivity;
import com.ixderio.haifu.haifu.application.statistics.statistics.StatisticsActivity;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.application.store.storelist.StoreListActivity;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.component.zbar.BackScanActivity;
import com.ixderio.haifu.haifu.base.component.zbar.ReceiveMoneyScanActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.security.Permission;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import backend.Order;
import de.tavendo.autobahn.WebSocketConnection;
import fi.iki.elonen.NanoWSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's tabs and tiles, the store pick, the keypad and collecting money. */
public class MainJobsTest extends AppTest {

    /**
     * The first back press only shows the toast and leaves the activity alive. The second must
     * attempt System.exit, which exits turns into a SecurityException. isFinishing is still true
     * after that exception, so finish must run before the exit attempt in onKeyDown.
     */
    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = login("clerk2017", "abc12345");
        click(main, R.id.txt_tongji);
        waitFor("orders tab", () -> shown(main) instanceof OrderFragment);
        click(main, R.id.txt_my);
        waitFor("my tab", () -> shown(main) instanceof MenuMyFragment);
        click(main, R.id.txt_main);
        waitFor("home tab", () -> shown(main) instanceof MainIndexFragment);

        // Both presses reuse one ACTION_DOWN event and run back to back, so the second counts as
        // the follow-up press.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue("second back exits", exits(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, back)));
        assertTrue(main.isFinishing());
    }

    /**
     * The merchant account sees all six tiles. Tile i's button must start screens.get(i).
     * getNextStartedActivity removes the intent it returns, so each loop pass sees only its own
     * start.
     */
    @Test
    public void tilesPerRoleOpenTheirScreens() {
        MainActivity main = login("boss2017", "abc12345");
        List<Class<?>> screens = Arrays.asList(StatisticsActivity.class, StoreListActivity.class,
                EmployeeManagerActivity.class, QRCodeListActivity.class, BackScanActivity.class, MainCardActivity.class);
        assertEquals(Arrays.asList("统计", "门店管理", "员工管理", "二维码管理", "扫码退款", "卡券核销"), tiles(main));
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.rv_recycler_view);
        for (int i = 0; i < screens.size(); i++) {
            // getChildAt indexes attached children, so this relies on all six tiles being laid out
            // at once.
            grid.getChildAt(i).findViewById(R.id.btn_button).performClick();
            assertEquals(screens.get(i).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // shorter lists keep the same order: 统计, 门店管理, 员工管理, 二维码管理, 扫码退款, then the rest
        assertEquals(Arrays.asList("统计", "员工管理", "二维码管理", "扫码退款", "卡券核销"), tiles(login("store2017", "abc12345")));
        // A clerk keeps only three of the six tiles, still in the merchant order.
        assertEquals(Arrays.asList("统计", "扫码退款", "卡券核销"), tiles(login("clerk2017", "abc12345")));
    }

    /**
     * After a recreate, the fragment manager may restore the old tab alongside any tab the
     * activity adds. shown fails if more than one fragment is visible, which catches a doubled
     * tab.
     */
    @Test
    public void tabsAreNotDoubledWhenTheScreenIsRecreated() {
        login("clerk2017", "abc12345");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(controller.get(), R.id.txt_my);
        // Idling the main looper commits the tab switch before the recreate, so a non-home tab is
        // what gets restored.
        shadowOf(Looper.getMainLooper()).idle();
        controller.recreate(); // a rotation
        MainActivity main = controller.get();
        // Runs the recreated activity's pending fragment work before checking which tab is
        // visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof MainIndexFragment); // one tab shown, not the restored one too
        click(main, R.id.txt_my);
        waitFor("my tab", () -> shown(main) instanceof MenuMyFragment);
    }

    /**
     * The store label starts at 全部门店. Clicking it starts SelectStoreActivity for a result. The
     * test builds that activity itself from the captured intent, picks a row, and hands the result
     * back through receiveResult, which reaches onActivityResult.
     */
    @Test
    public void merchantPicksStoreAndItIsKept() {
        MainActivity main = login("boss2017", "abc12345");
        TextView store = (TextView) main.findViewById(R.id.storeId);
        assertEquals("全部门店", store.getText().toString());
        store.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SelectStoreActivity.class.getName(), pick.intent.getComponent().getClassName());
        SelectStoreActivity select = Robolectric.buildActivity(SelectStoreActivity.class, pick.intent).setup().get();
        ListView list = (ListView) select.findViewById(R.id.list_storeitem);
        waitFor("store list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int row = 0;
        while (!texts(list.getAdapter().getView(row, null, list)).contains("二号店")) row++;
        list.performItemClick(null, row, row);
        shadowOf(main).receiveResult(pick.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("二号店", store.getText().toString());
        // The pick is stored under storeIdSelect as 2. That stored value is why a freshly built
        // MainActivity below shows the same store.
        assertEquals(2, MyInfoUtils.getInstance(main).getMySharedPreferences().getInt("storeIdSelect", -1));

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("二号店", ((TextView) again.findViewById(R.id.storeId)).getText().toString());
    }

    /**
     * Each keys call works on what the box already holds. For 123456, the sixth digit is refused,
     * leaving five digits. For C.12.505, C empties the box, a leading dot is ignored (see C.
     * giving an empty box), 12.50 is typed, and a third decimal 5 is refused. For D+3=, D drops
     * the 0 and 12.5+3 shows as 15.5.
     */
    @Test
    public void keypadEntersAmountsThePatternAllows() {
        MainActivity main = login("clerk2017", "abc12345");
        View pad = keypad(main);
        EditText amount = (EditText) main.findViewById(R.id.countMoney);
        keys(pad, "123456");
        assertEquals("12345", amount.getText().toString());
        keys(pad, "C.12.505");
        assertEquals("12.50", amount.getText().toString());
        keys(pad, "D+3=");
        assertEquals("15.5", amount.getText().toString());
        keys(pad, "D00.05");
        assertEquals("0.05", amount.getText().toString());
        keys(pad, "C.");
        assertEquals("", amount.getText().toString());
    }

    @Test
    public void payQrCodeIsPaidByTheCustomer() throws Exception {
        MainActivity main = login("clerk2017", "abc12345");
        View pad = keypad(main);
        // An amount of 0 must open neither the QR screen nor the scanner.
        keys(pad, "0");
        pad.findViewById(R.id.get_Scan_Code).performClick();
        pad.findViewById(R.id.scan_Money_Code).performClick();
        assertNull("amount 0 opens nothing", shadowOf(main).getNextStartedActivity());
        // text typed straight into the box that is no number opens nothing either
        ((EditText) main.findViewById(R.id.countMoney)).setText(".");
        pad.findViewById(R.id.get_Scan_Code).performClick();
        pad.findViewById(R.id.scan_Money_Code).performClick();
        assertNull("no number opens nothing", shadowOf(main).getNextStartedActivity());

        keys(pad, "C88.8");
        pad.findViewById(R.id.get_Scan_Code).performClick();
        PayCode payCode = next(main, PayCode.class);
        ImageView qr = (ImageView) payCode.findViewById(R.id.qr_code);
        waitFor("pay QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        String url = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The drawn code must hold a URL on the backend's /pay/qr/ path.
        assertTrue(url, url.startsWith(backend.url() + "/pay/qr/"));

        // Fetching the URL plays the customer paying. PayCode then opens ReceiveSuccess for the
        // newest order.
        new URL(url).openStream().close();
        ReceiveSuccess success = next(payCode, ReceiveSuccess.class);
        Order o = backend.data.orders.get(backend.data.orders.size() - 1);
        // The amount typed as 88.8 is shown on the receipt with two decimals.
        assertReceipt(success, "88.80", "微信", o);
    }

    @Test
    public void payQrCodeComesBackAfterReconnectAndStopsWithItsScreen() throws Exception {
        login("clerk2017", "abc12345");
        // Builds PayCode directly with the token saved at login and an amount of 5, without going
        // through the keypad.
        String token = MyInfoUtils.getInstance(RuntimeEnvironment.getApplication()).getMySharedPreferences().getString("token", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayCode.class).putExtra("countMoney", "5").putExtra("token", token);
        ActivityController<PayCode> screen = Robolectric.buildActivity(PayCode.class, intent).setup();
        PayCode payCode = screen.get();
        ImageView qr = (ImageView) payCode.findViewById(R.id.qr_code);
        waitFor("pay QR code", () -> qr.getDrawable() instanceof BitmapDrawable);
        // Keeps the first drawable so a redraw can be detected by identity rather than by content.
        Object first = qr.getDrawable();

        // the connection drops; refresh connects again and draws a code for the new connection
        Map<String, NanoWSD.WebSocket> sockets = ReflectionHelpers.getField(backend, "sockets");
        // Closes every server-side socket with GoingAway. The client sees a dropped connection
        // rather than a closed screen.
        for (NanoWSD.WebSocket ws : sockets.values()) ws.close(NanoWSD.WebSocketFrame.CloseCode.GoingAway, "", false);
        WebSocketConnection connection = ReflectionHelpers.getField(payCode, "mConnection");
        waitFor("connection closed", () -> !connection.isConnected());
        click(payCode, R.id.btn_refresh);
        // A new drawable object means the code was redrawn after the reconnect.
        waitFor("new pay QR code", () -> qr.getDrawable() != first);
        new URL(decode(((BitmapDrawable) qr.getDrawable()).getBitmap())).openStream().close();
        // Paying the new code still reaches ReceiveSuccess, so the new connection receives the
        // payment notice.
        next(payCode, ReceiveSuccess.class);

        // once the screen is gone, no refresh of its code stays scheduled (one is due every 5 minutes)
        screen.pause().stop().destroy();
        // Reads the latest time at which any task is scheduled on the main looper. A 5-minute
        // refresh still pending would be about 300000 ms ahead, failing the 60000 ms bound.
        long due = shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis();
        assertTrue("task due in " + (due - SystemClock.uptimeMillis()) + " ms", due < SystemClock.uptimeMillis() + 60000);
    }

    /**
     * With these inputs, a code beginning 9 is refused with a toast and creates no order. Codes
     * typed or scanned beginning 28 and 13 are paid and shown as 支付宝 and 微信.
     */
    @Test
    public void scannedPayCodePaysThroughWxPay() {
        MainActivity main = login("clerk2017", "abc12345");
        View pad = keypad(main);
        keys(pad, "25");
        pad.findViewById(R.id.scan_Money_Code).performClick();
        ReceiveMoneyScanActivity scan = next(main, ReceiveMoneyScanActivity.class);
        int orders = backend.data.orders.size();
        scan.onScanQRCodeSuccess("912345678901234567");
        assertEquals("请扫微信或支付宝付款码", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, backend.data.orders.size());

        // The manual entry button opens a dialog whose text goes through the same payment path as
        // a scan.
        click(scan, R.id.tw_card_input_number);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_edit_yourself)).setText("281234567890123456");
        dialog.findViewById(R.id.btn_ok).performClick();
        ReceiveSuccess success = next(scan, ReceiveSuccess.class);
        // After a payment, the scan screen finishes itself.
        assertTrue(scan.isFinishing());
        assertReceipt(success, "25.00", "支付宝", backend.data.orders.get(orders));

        // A second scan screen is built directly with money 3, so its order is the one after the
        // first.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveMoneyScanActivity.class).putExtra("money", "3");
        scan = Robolectric.buildActivity(ReceiveMoneyScanActivity.class, intent).setup().get();
        scan.onScanQRCodeSuccess("131234567890123456");
        assertReceipt(next(scan, ReceiveSuccess.class), "3.00", "微信", backend.data.orders.get(orders + 1));
        // the code stays in view while it is paid: scanning stays stopped, so it is not paid twice
        assertFalse((Boolean) ReflectionHelpers.getField(scan.findViewById(R.id.zbarview), "mSpotAble"));
    }

    /**
     * After a bad code or an unreadable reply, the loading overlay must be hidden and mSpotAble
     * true again, so the clerk can scan once more.
     */
    @Test
    public void refusedOrUnreadablePaymentReplyGivesTheScannerBack() {
        login("clerk2017", "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReceiveMoneyScanActivity.class).putExtra("money", "3");
        ReceiveMoneyScanActivity scan = Robolectric.buildActivity(ReceiveMoneyScanActivity.class, intent).setup().get();
        View scanner = scan.findViewById(R.id.zbarview);
        scan.onScanQRCodeSuccess("1x");
        waitForToast("付款码无效");
        assertEquals(View.GONE, scan.findViewById(R.id.loading_pay).getVisibility());
        assertTrue((Boolean) ReflectionHelpers.getField(scanner, "mSpotAble"));

        // a reply that is no JSON (the pay call answers "not found")
        ReflectionHelpers.<Map<String, ?>>getField(backend, "onRoutes").remove("/pay/wx-pay");
        // A valid-looking code is used here, so the failure comes only from the removed route.
        scan.onScanQRCodeSuccess("131234567890123456");
        waitForToast("请求失败，请检查网络环境");
        assertEquals(View.GONE, scan.findViewById(R.id.loading_pay).getVisibility());
        assertTrue((Boolean) ReflectionHelpers.getField(scanner, "mSpotAble"));
    }

    @Test
    public void bankCardOrderNumberStartsLakala() {
        // Set before login so the main screen is built with this device manufacturer, which the
        // card button case depends on.
        ShadowBuild.setManufacturer("Centerm");
        MainActivity main = login("clerk2017", "abc12345");
        View pad = keypad(main);
        View card = pad.findViewById(R.id.card_Money_Code);
        ((EditText) main.findViewById(R.id.countMoney)).setText(".");
        card.performClick();
        keys(pad, "12");
        assertEquals(View.VISIBLE, card.getVisibility());
        card.performClick();
        // The backend order is created before the payment app is started, so the test waits until
        // that intent appears.
        waitFor("Lakala app", () -> "com.lkl.cloudpos.payment".equals(
                shadowOf(main).peekNextStartedActivityForResult().intent.getComponent().getPackageName()));
        Intent pay = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.lkl.cloudpos.payment.activity.MainMenuActivity", pay.getComponent().getClassName());
        Order o = backend.data.orders.get(backend.data.orders.size() - 1);
        assertEquals(12.0, o.amount, 0);
        // The payment app receives the backend's new order number, the amount as typed (12, not
        // 12.00), sale code 000000 and a time stamp beginning with today's yyyyMMdd.
        assertEquals(o.orderNumber, pay.getStringExtra("order_no"));
        assertEquals("12", pay.getStringExtra("amt"));
        assertEquals("000000", pay.getStringExtra("proc_cd"));
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        assertTrue(pay.getStringExtra("time_stamp"), pay.getStringExtra("time_stamp").startsWith(today));
        // the Lakala app answers with the order number it was sent: the order is paid
        shadowOf(main).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("order_no", o.orderNumber).putExtra("reason", "交易成功"));
        waitFor("order paid", () -> o.status == 1);

        // the refund routine refunds the order and amount it is given
        new ReceiveMenoyAction(main, (EditText) main.findViewById(R.id.countMoney), null).backForLakaLa(o.orderNumber, "5");
        Intent refund = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("200000", refund.getStringExtra("proc_cd"));
        assertEquals(o.orderNumber, refund.getStringExtra("order_no"));
        assertEquals("5", refund.getStringExtra("amt"));
        assertTrue(refund.getStringExtra("time_stamp").startsWith(today));
    }

    /**
     * Compares four receipt fields. The pay time is formatted here as yyyy-MM-dd HH:mm:ss in the
     * default time zone, so the receipt must use the same pattern and zone.
     */
    private static void assertReceipt(ReceiveSuccess success, String amount, String type, Order o) {
        assertEquals(amount, text(success, R.id.result_total));
        assertEquals(type, text(success, R.id.result_method));
        assertEquals(o.orderNumber, text(success, R.id.result_order));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(o.payTime), text(success, R.id.result_time));
    }

    /**
     * Returns the single visible fragment, or null if none is visible. Null entries in the
     * fragment list are skipped, and a second visible fragment fails the test.
     */
    private static Object shown(MainActivity main) {
        Object shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                assertNull("one tab at a time", shown);
                shown = f;
            }
        }
        return shown;
    }

    /**
     * Tile labels in grid order, read from the grid's views.
     */
    private static List<String> tiles(MainActivity main) {
        return texts(main.findViewById(R.id.rv_recycler_view));
    }

    /** Focuses the amount box and returns the keypad it opens. */
    private static View keypad(MainActivity main) {
        // Focusing the amount box is what opens the keypad. The latest popup window of the
        // application is taken to be that keypad and must be showing.
        main.findViewById(R.id.countMoney).requestFocus();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView();
    }

    /** Presses keypad keys: digits, '.', '+', '=', D (delete), C (clear). */
    private static void keys(View pad, String keys) {
        // The array is indexed by digit value, for example '7' - '0' = 7 gives btn_7. Any letter
        // other than '.', '+', '=' and 'D' falls through to btn_clear, so C and unknown letters
        // both clear.
        int[] digits = {R.id.btn_zero, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6,
                R.id.btn_7, R.id.btn_8, R.id.btn_9};
        for (char k : keys.toCharArray()) {
            int id = Character.isDigit(k) ? digits[k - '0'] : k == '.' ? R.id.btn_dot : k == '+' ? R.id.btn_add
                    : k == '=' ? R.id.btn_caculadt : k == 'D' ? R.id.btn_del : R.id.btn_clear;
            pad.findViewById(id).performClick();
        }
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        // Copies the ARGB pixels row by row with stride w, the layout RGBLuminanceSource expects.
        // The QRCodeReader throws if no code is found, failing the test.
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
    }

    /** Runs r with System.exit refused (Java 17 security manager) and tells whether r tried to exit. */
    private static boolean exits(Runnable r) {
        // checkPermission allows everything, so installing and removing this manager and all other
        // calls pass. Only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            r.run();
            return false;
        } catch (SecurityException e) {
            // Any SecurityException thrown inside r counts as an exit attempt.
            return true;
        } finally {
            // Removes the manager whether r returned or threw, so later code runs without it.
            System.setSecurityManager(null);
        }
    }
}
