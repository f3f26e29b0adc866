package com.ixderio.haifu.haifu.application.bluetoothandprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Prints receipts on the chosen Bluetooth receipt printer (serial port profile, ESC/POS commands,
 * GBK text). Callers connect() on the UI thread, call a print method once per copy from their own
 * worker thread (each call writes one whole copy before returning), then disconnect().
 */
public class PrintDataOrderDetailService {

    /**
     * The standard Serial Port Profile UUID. The RFCOMM socket reaches the printer's serial
     * service through it.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * ESC @ resets the printer's modes, so every copy starts from the default format.
     */
    private static final byte[] INIT = {0x1B, 0x40};
    /**
     * ESC a n: 0 aligns left, 1 centres.
     */
    private static final byte[] ALIGN_LEFT = {0x1B, 0x61, 0};
    private static final byte[] ALIGN_CENTER = {0x1B, 0x61, 1};
    /**
     * ESC E n: 1 turns bold on, 0 turns it off.
     */
    private static final byte[] BOLD_ON = {0x1B, 0x45, 1};
    private static final byte[] BOLD_OFF = {0x1B, 0x45, 0};
    /**
     * GS ! n: 0x11 sets double width (high nibble) and double height (low nibble); 0 is normal
     * size.
     */
    private static final byte[] SIZE_DOUBLE = {0x1D, 0x21, 0x11};
    private static final byte[] SIZE_NORMAL = {0x1D, 0x21, 0};
    /**
     * ESC d 4 feeds four lines after the receipt.
     */
    private static final byte[] FEED_LINES = {0x1B, 0x64, 4};

    /** One printer connection at a time, shared so that disconnect() can be static. */
    private static BluetoothSocket socket;
    private Context context;
    private String deviceAddress;

    public PrintDataOrderDetailService(Context context, String deviceAddress) {
        this.context = context;
        this.deviceAddress = deviceAddress;
    }

    /** Opens an RFCOMM connection to the bonded printer with the saved address. */
    public boolean connect() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return false;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (device.getAddress().equals(deviceAddress)) {
                // A running discovery slows the connection down, so it is cancelled before
                // connect().
                adapter.cancelDiscovery();
                try {
                    BluetoothSocket newSocket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until the connection is made or fails.
                    newSocket.connect();
                    // The shared socket is replaced only after a successful connect; a failed
                    // attempt leaves it unchanged.
                    socket = newSocket;
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        // Reached when no bonded device has the saved address, or Bluetooth has no bonded devices.
        return false;
    }

    /**
     * Does nothing when no connection is open.
     */
    public static void disconnect() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Cleared even if close failed, so later prints see no connection.
            socket = null;
        }
    }

    /** Payment receipt: title, body, amount, order number as a QR code, note. */
    public void printOrderDetail(String title, String content, String money, String orderNumber, String note) {
        print(title, content, money, orderNumber, note);
    }

    /** Refund receipt; callers pass "" as the order number, so it has no QR code. */
    public void printBackMoneyOrder(String title, String content, String money, String orderNumber, String note) {
        // Same layout as printOrderDetail; an empty order number skips the QR code.
        print(title, content, money, orderNumber, note);
    }

    /** Transaction summary. */
    public void printSearch(String title, String content) {
        // No amount, QR code or note.
        print(title, content, null, null, null);
    }

    private void print(String title, String content, String money, String orderNumber, String note) {
        // Read once so that a disconnect() during the print cannot null it midway. A closed socket
        // then ends in the IOException branch.
        BluetoothSocket current = socket;
        // Without a connection nothing is printed and nothing is reported.
        if (current == null) {
            return;
        }
        try {
            // The whole copy is built in memory and sent in one write.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(INIT);
            out.write(ALIGN_CENTER);
            out.write(BOLD_ON);
            out.write(SIZE_DOUBLE);
            // text() adds no line break, so title, content and money must carry their own.
            text(out, title);
            out.write(SIZE_NORMAL);
            out.write(BOLD_OFF);
            out.write(ALIGN_LEFT);
            text(out, content);
            // A null amount skips the bold line.
            if (money != null) {
                out.write(BOLD_ON);
                text(out, money);
                out.write(BOLD_OFF);
            }
            if (orderNumber != null && orderNumber.length() > 0) {
                out.write(ALIGN_CENTER);
                qrCode(out, orderNumber);
                out.write(ALIGN_LEFT);
            }
            if (note != null && note.length() > 0) {
                text(out, "备    注：" + note + "\r\n");
            }
            out.write(FEED_LINES);
            OutputStream os = current.getOutputStream();
            os.write(out.toByteArray());
            os.flush();
        } catch (IOException e) {
            // Errors are only logged and the caller is not told; part of the copy may already be
            // sent.
            e.printStackTrace();
        }
    }

    private static void text(ByteArrayOutputStream out, String s) throws IOException {
        if (s != null) {
            // Null writes nothing.
            out.write(s.getBytes("GBK"));
        }
    }

    /** ESC/POS "GS ( k" QR code: model 2, module size 6, error level M, store, print. */
    private static void qrCode(ByteArrayOutputStream out, String data) throws IOException {
        byte[] bytes = data.getBytes("GBK");
        // The store command's length counts its 3 header bytes (0x31 0x50 0x30) plus the data. For
        // example, a 20-byte order number gives 23, sent as pL 23, pH 0.
        int len = bytes.length + 3;
        // Function 0x41 selects the model; 0x32 is model 2.
        out.write(new byte[]{0x1D, 0x28, 0x6B, 4, 0, 0x31, 0x41, 0x32, 0});
        // Function 0x43 sets the module size to 6 dots.
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x43, 6});
        // Function 0x45 sets the error level; 0x31 is M.
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31});
        // The length goes low byte first (pL), then high byte (pH).
        out.write(new byte[]{0x1D, 0x28, 0x6B, (byte) (len & 0xFF), (byte) (len >> 8), 0x31, 0x50, 0x30});
        out.write(bytes);
        // Function 0x51 prints the stored symbol.
        out.write(new byte[]{0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30});
        // A line feed ends the line after the code.
        out.write(new byte[]{0x0A});
    }
}
