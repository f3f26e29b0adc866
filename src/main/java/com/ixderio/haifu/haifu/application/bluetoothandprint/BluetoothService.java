package com.ixderio.haifu.haifu.application.bluetoothandprint;

/**
 * Printer Bluetooth state shared with the views. BluetoothActivity sets isPrinterOpen from the
 * adapter each time the printer screen is shown; SwitchView refuses touches while it is false.
 */
public class BluetoothService {

    /**
     * Static and false until the printer screen first resumes; it then keeps the last value read.
     */
    public static boolean isPrinterOpen;
}
