/*
 * Robolectric tests of printing to a Bluetooth receipt printer, set up through shadow Bluetooth
 * state and the account preferences the app reads its printer settings from. A test calls
 * bluetooth() first, because printed() needs the `printer` device it sets, then usually chosen()
 * to store the printer, copies and delay. It then drives one screen: printer settings, payment
 * result, order detail with its refund popup, or the order list's summary popup. printed() reads
 * the bytes the app wrote to the printer socket, decodes them as GBK and counts copies by a
 * marker. It resets the shadow devices afterwards, so the next job in the same test gets a fresh
 * socket.
 */
package com.ixderio.haifu.haifu.application.bluetoothandprint;

import android.app.Dialog;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixderio.haifu.haifu.AppTest;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.main.MainActivity;
import com.ixderio.haifu.haifu.application.main.orderlist.OrderFragment;
import com.ixderio.haifu.haifu.application.order.OrderDetailActivity;
import com.ixderio.haifu.haifu.application.order.ReceiveSuccess;
import com.ixderio.haifu.haifu.base.component.utils.AccountUtils;
import com.ixderio.haifu.haifu.base.component.zbar.ReceiveMoneyScanActivity;
import com.ixderio.haifu.haifu.base.ui.switchbutton.SwitchView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import backend.Order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Bluetooth printer — choosing and setting it, and the payment, refund and summary slips it prints. */
public class PrinterJobsTest extends AppTest {
    /**
     * ADDRESS is the bonded printer's MAC, which chosen() stores and the settings test expects
     * after a row click; N1 is an order the test backend returns in full to store2017's order
     * detail.
     */
    private static final String ADDRESS = "00:11:22:33:44:55", N1 = "2017061509011200001";
    /**
     * Set by bluetooth(); printed() and the refused-connection step use this device's socket.
     */
    private BluetoothDevice printer;

    /** Bluetooth on or off, with the receipt printer and a headset bonded */
    private void bluetooth(boolean on) {
        // New shadow devices on each call, so each test starts from its own pair.
        printer = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(printer).setName("票据打印机");
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(headset).setName("耳机");
        // Both devices stay bonded even when off; the off test still expects an empty device list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new HashSet<>(Arrays.asList(printer, headset)));
    }

    /**
     * The account preferences that hold deviceAddress, printCount, printDelayTime and
     * isPrinterOpenCurrent, which these tests write and assert.
     */
    private static SharedPreferences account() {
        return AccountUtils.getInstance(RuntimeEnvironment.getApplication()).getMySharedPreferences();
    }

    /** the printer chosen, `copies` a print and no pause between them */
    private static void chosen(int copies) {
        // commit() writes synchronously, so the next screen or tap already reads these values; a
        // delay of 0 lets copies follow at once unless a test overwrites it.
        account().edit().putString("deviceAddress", ADDRESS).putInt("printCount", copies).putInt("printDelayTime", 0).commit();
    }

    /** The GBK text written to the printer until it disconnects; `marker` starts each of the `copies` copies. */
    private String printed(String marker, int copies) throws IOException {
        // Robolectric hands out one socket for every device; the app asks for it with the serial port UUID
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Everything the app writes to the socket's output stream becomes readable here.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // One-element array so the lambda below can replace the decoded text.
        String[] text = {""};
        // Each poll drains what has arrived, then requires both enough markers and a closed
        // socket, so a job is read to its end before the count is checked.
        waitFor("printed", () -> {
            try {
                while (sink.available() > 0) bytes.write(sink.read());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The whole buffer is decoded again on each pass, so a GBK character split across two
            // polls comes out right once its bytes are all in.
            text[0] = new String(bytes.toByteArray(), Charset.forName("GBK"));
            return count(text[0], marker) >= copies && !socket.isConnected();
        });
        // Exact count: copies beyond `copies` written before the disconnect fail here.
        assertEquals(copies, count(text[0], marker));
        // the next connection gets a new socket, as on a device
        ShadowBluetoothDevice.reset();
        return text[0];
    }

    private static int count(String text, String part) {
        // Pattern.quote matches the marker literally, and limit -1 keeps trailing empty pieces, so
        // pieces minus one is the count: "aXbX" split on "X" gives ["a","b",""], 3 - 1 = 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    /** The slip shown after a WeChat pay code was scanned for 25 yuan. A payment reply carries an empty note (the app
     *  sends none), so `note` is written into it, as the server sends for an order that has one. */
    private ReceiveSuccess paid(String note) throws Exception {
        // A clerk login gives the scan screen a session for the payment request.
        login("clerk2017", "abc12345");
        // The "money" extra is the amount; it prints as 订单金额：25.00.
        Intent scanIntent = new Intent(RuntimeEnvironment.getApplication(), ReceiveMoneyScanActivity.class).putExtra("money", "25");
        ReceiveMoneyScanActivity scan = Robolectric.buildActivity(ReceiveMoneyScanActivity.class, scanIntent).setup().get();
        scan.onScanQRCodeSuccess("131234567890123456");
        Intent[] started = new Intent[1];
        // The scan screen starts ReceiveSuccess with the server's payment reply in its "response"
        // extra.
        waitFor("paid", () -> (started[0] = shadowOf(scan).getNextStartedActivity()) != null);
        JSONObject response = new JSONObject(started[0].getStringExtra("response"));
        // Replaces data.note in the reply before the screen reads it; the payment test expects
        // this text on each copy.
        response.getJSONObject("data").put("note", note);
        started[0].putExtra("response", response.toString());
        // Opening this screen already tries to print: the refused test sees a toast right after
        // it, with no tap.
        return Robolectric.buildActivity(ReceiveSuccess.class, started[0]).setup().get();
    }

    private static void touch(View v) {
        // A down then up at (5, 5): the switch reacts to touch events, not to performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        // Lets handlers posted by the touch run before preferences and toasts are asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PopupWindow popup() {
        // The newest PopupWindow the app showed, read again after each tap that opens one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void printerScreenChoosesBondedPrinterSetsCopiesAndSwitch() {
        bluetooth(true);
        MainActivity main = login("clerk2017", "abc12345");
        // Switches to the "my" tab; executing pending transactions makes its fragment's views
        // exist before textView5 is read.
        click(main, R.id.txt_my);
        main.getSupportFragmentManager().executePendingTransactions();
        // 未连接 shows while no printer address is stored.
        assertEquals("未连接", text(main.getWindow().getDecorView(), R.id.textView5));
        click(main, R.id.dayinlayout);
        BluetoothActivity screen = next(main, BluetoothActivity.class);

        ListView list = (ListView) screen.findViewById(R.id.lv_bonded_devices);
        List<Object> shown = new ArrayList<>();
        // Rows are "name\naddress" strings; they are compared as sets because the bonded set has
        // no fixed order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(list.getAdapter().getItem(i));
        assertEquals(new HashSet<>(Arrays.asList("票据打印机\n" + ADDRESS, "耳机\n66:77:88:99:AA:BB")), new HashSet<>(shown));
        int i = shown.indexOf("票据打印机\n" + ADDRESS);
        // The row position comes from indexOf for the same reason.
        list.performItemClick(null, i, i);
        // The "null" default tells a missing key apart from a stored address.
        assertEquals(ADDRESS, account().getString("deviceAddress", "null"));

        type(screen, R.id.et_print_count, "3");
        type(screen, R.id.et_print_delay, "0");
        click(screen, R.id.btn_save_print);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The defaults 2 and 3 differ from the expected values, so the checks fail if the save
        // wrote nothing.
        assertEquals(3, account().getInt("printCount", 2));
        assertEquals(0, account().getInt("printDelayTime", 3));

        SwitchView printSwitch = (SwitchView) screen.findViewById(R.id.sv_printer_switch);
        touch(printSwitch);
        // The switch starts on: the first touch turns it off and stores false, the second stores
        // true again.
        assertFalse(account().getBoolean("isPrinterOpenCurrent", true));
        touch(printSwitch);
        assertTrue(account().getBoolean("isPrinterOpenCurrent", false));

        // back on the "my" tab
        screen.finish();
        // The activity's own Instrumentation drives pause and resume, so MainActivity runs its
        // onResume and the "my" tab refreshes its printer name.
        Instrumentation in = ReflectionHelpers.getField(main, "mInstrumentation");
        in.callActivityOnPause(main);
        in.callActivityOnResume(main);
        waitFor("my tab", () -> text(main.getWindow().getDecorView(), R.id.textView5).equals("票据打印机"));
    }

    @Test
    public void printerSwitchRefusedWhileBluetoothOff() {
        // Bluetooth off while the printer and headset stay bonded.
        bluetooth(false);
        BluetoothActivity screen = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        assertEquals(0, ((ListView) screen.findViewById(R.id.lv_bonded_devices)).getAdapter().getCount());
        // Cleared so the toast asserted next can only come from the touch.
        ShadowToast.reset();
        touch(screen.findViewById(R.id.sv_printer_switch));
        assertEquals("蓝牙未打开", ShadowToast.getTextOfLatestToast());
        // The switch stays on and isPrinterOpenCurrent is never written while Bluetooth is off.
        assertTrue(((SwitchView) screen.findViewById(R.id.sv_printer_switch)).getIsOpen());
        assertFalse(account().contains("isPrinterOpenCurrent"));
    }

    @Test
    public void paymentSlipPrintedPrintCountTimes() throws Exception {
        bluetooth(true);
        chosen(2);
        // A 1 s pause keeps the automatic job running when the tap below lands, yet only 2 copies
        // may arrive.
        account().edit().putInt("printDelayTime", 1).commit();
        // a tap on print while the slips of the opened page still print starts no second job
        click(paid("开发票"), R.id.btn_funcotion);
        // The last order in the backend is the one this payment created.
        Order o = backend.data.orders.get(backend.data.orders.size() - 1);
        String slips = printed("付款凭证", 2);
        assertEquals(2, count(slips, "海付测试商户"));
        assertEquals(2, count(slips, "订单金额：25.00"));
        // The slip puts the order number on the line after its label, after one space.
        assertEquals(2, count(slips, "订单编号：\n " + o.orderNumber));
        assertEquals(2, count(slips, "开发票"));
    }

    @Test
    public void printRefusedWithoutPrinterSwitchOffOrNoConnection() throws Exception {
        bluetooth(true);
        // No deviceAddress is stored yet, so opening the page only shows the set-a-printer toast.
        ReceiveSuccess success = paid("");
        assertEquals("请到打印机界面设置打印机", ShadowToast.getTextOfLatestToast());
        chosen(1);
        // Printer chosen but switch off: the tap is refused before any connection.
        account().edit().putBoolean("isPrinterOpenCurrent", false).commit();
        click(success, R.id.btn_funcotion);
        assertEquals("打印开关未打开，请打开打印机", ShadowToast.getTextOfLatestToast());
        account().edit().putBoolean("isPrinterOpenCurrent", true).commit();
        // the printer is off: its socket refuses to connect
        printer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close();
        click(success, R.id.btn_funcotion);
        assertEquals("连接打印机失败，请检查打印机！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void orderDetailPrintsPaymentSlipThenRefundSlip() throws Exception {
        bluetooth(true);
        chosen(1);
        login("store2017", "abc12345");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNumber", N1);
        // a tap on print while no order has come (the server knows none of this number) prints nothing
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class).putExtra("orderNumber", "2099010100000099999");
        // Opened before the real detail; its tap prints nothing, so printed(..., 1) below also
        // shows it wrote no slip to the shared socket.
        OrderDetailActivity none = Robolectric.buildActivity(OrderDetailActivity.class, unknown).setup().get();
        SwipeRefreshLayout refreshing = (SwipeRefreshLayout) none.findViewById(R.id.refreshLayout);
        // Waits for the failed load to end so the tap lands on a page without an order.
        waitFor("no order", () -> !refreshing.isRefreshing());
        click(none, R.id.btn_funcotion);

        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, intent).setup().get();
        View root = detail.getWindow().getDecorView();
        // The print tap is only useful once the order has loaded and its number shows.
        waitFor("detail", () -> text(root, R.id.order_number).equals(N1));
        // a second tap while the slip still prints (after the 2 s double-tap guard) starts no second job
        account().edit().putInt("printDelayTime", 3).commit();
        click(detail, R.id.btn_funcotion);
        Thread.sleep(2500);
        click(detail, R.id.btn_funcotion);
        String slip = printed("付款凭证", 1);
        // Back to no pause for the refund slip.
        account().edit().putInt("printDelayTime", 0).commit();
        assertTrue(slip, slip.contains("海付测试商户") && slip.contains("订单金额：25.00") && slip.contains(N1));

        // btn_back opens the refund popup.
        click(detail, R.id.btn_back);
        View p = popup().getContentView();
        ((EditText) p.findViewById(R.id.et_money)).setText("10");
        ((EditText) p.findViewById(R.id.et_pwd)).setText("abc12345");
        // Confirms a refund of 10 with the account password; the refund slip prints without a
        // further tap.
        p.findViewById(R.id.bn_backmoneyok).performClick();
        slip = printed("退款凭证", 1);
        assertTrue(slip, slip.contains("海付测试商户") && slip.contains("支付金额：25.00") && slip.contains("总 退 款：10.0"));
        // The payment marker must be absent: this job prints only the refund slip.
        assertTrue(slip, slip.contains("本次退款：") && slip.contains("RMB：10") && !slip.contains("付款凭证"));
    }

    /** The summary popup of the last 3 days, opened from the orders tab's "+" menu. */
    private View summary(String user) {
        MainActivity main = login(user, "abc12345");
        // txt_tongji opens the orders tab, whose fragment is found below.
        click(main, R.id.txt_tongji);
        main.getSupportFragmentManager().executePendingTransactions();
        View screen = null;
        // Keeps the view of the last OrderFragment among the manager's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof OrderFragment) screen = f.getView();
        // An effectively final copy, since `screen` is reassigned and so cannot be used in the
        // lambdas.
        View list = screen;
        // lt_load_refresh turns GONE when a load ends; this is waited for before the first tap and
        // again after the range change.
        waitFor("order list", () -> list.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
        list.findViewById(R.id.spinnertime).performClick();
        Dialog range = ShadowDialog.getLatestDialog();
        // Picks the 3-day range in the range dialog, which reloads the list.
        range.findViewById(R.id.bn_threeday).performClick();
        waitFor("order list", () -> list.findViewById(R.id.lt_load_refresh).getVisibility() == View.GONE);
        // iw_addview opens the "+" popup; its tv_print entry opens the summary popup.
        list.findViewById(R.id.iw_addview).performClick();
        popup().getContentView().findViewById(R.id.tv_print).performClick();
        // Polls until the latest popup is the summary, the one with a tw_amount field.
        waitFor("summary", () -> popup().getContentView().findViewById(R.id.tw_amount) != null);
        return popup().getContentView();
    }

    @Test
    public void orderListPrintsSummaryOfTheRange() throws Exception {
        bluetooth(true);
        chosen(1);
        // the last 3 days: store 1's paid orders 1, 2, 3, 5 and 7; order 12 is 5 days old
        View confirm = summary("store2017");
        // 25 + 10 + 88.5 + 66 + 199 = 388.5 over 5 orders.
        assertEquals("流水金额: 388.5元", text(confirm, R.id.tw_amount));
        assertEquals("流水笔数: 5笔", text(confirm, R.id.tw_number));
        confirm.findViewById(R.id.bn_ok).performClick();

        String slip = printed("流水明细", 1);
        assertTrue(slip, slip.contains("海付测试商户") && slip.contains("流水统计"));
        // One line per order: pay method label, two spaces, amount with one decimal.
        for (String line : new String[]{"微　　信  25.0元", "支 付 宝  10.0元", "微　　信  88.5元", "支 付 宝  66.0元", "微　　信  199.0元"}) {
            assertTrue(line, slip.contains(line));
        }
        // This amount must not appear on the slip.
        assertFalse(slip.contains("150.0元"));
        // (?s) lets .* cross line breaks; the total line pads label and amount with spaces.
        assertTrue(slip, slip.matches("(?s).*流水金额 *388\\.5 *元.*"));

        // a clerk's summary is of the clerk's own orders: 1, 2 and 5
        confirm = summary("clerk2017");
        // 25 + 10 + 66 = 101.0 for orders 1, 2 and 5.
        assertEquals("流水金额: 101.0元", text(confirm, R.id.tw_amount));
        confirm.findViewById(R.id.bn_ok).performClick();
        // printed() reset the socket after the first summary, so this reads only the clerk's slip.
        slip = printed("流水明细", 1);
        // 66.0 is on the clerk's slip but 88.5 from store 1's list is not.
        assertTrue(slip, slip.contains("支 付 宝  66.0元") && !slip.contains("88.5元"));
    }
}
