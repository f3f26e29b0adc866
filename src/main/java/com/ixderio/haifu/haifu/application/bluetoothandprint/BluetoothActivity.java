/*
 * Printer settings screen whose every change is written straight into the shared account
 * preferences, with nothing buffered in the activity. onCreate wires the views and loads the saved
 * switch state, copies and delay. onResume reads the Bluetooth adapter again, publishes its on/off
 * state in BluetoothService.isPrinterOpen and lists the bonded devices. A tap on a row stores that
 * device as the printer, and the save button checks the two number fields and stores them.
 */
package com.ixderio.haifu.haifu.application.bluetoothandprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.utils.AccountUtils;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.ui.switchbutton.SwitchView;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

/**
 * Printer settings. Everything is kept in the "account" preferences that the printing screens
 * read: deviceAddress / deviceName (the chosen bonded printer), isPrinterOpenCurrent (the print
 * switch), printCount and printDelayTime (copies and seconds between them).
 */
public class BluetoothActivity extends AppCompatActivity {

    private SharedPreferences accountShared;
    private SwitchView printerSwitch;
    private TextView deviceNameText;
    private EditText printCountEdit;
    private EditText printDelayEdit;
    private ListView deviceList;
    private ArrayList<BluetoothDevice> devices = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        // Added to the application's activity list, which keeps this screen referenced after it
        // finishes.
        MyApplication.getInstance().addActivity(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView title = (TextView) findViewById(R.id.toolbar_title);
        title.setText("打印机设置");
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // All keys below are read and written through this one preferences object, so the printing
        // code sees exactly these values.
        accountShared = AccountUtils.getInstance(this).getMySharedPreferences();
        printerSwitch = (SwitchView) findViewById(R.id.sv_printer_switch);
        deviceNameText = (TextView) findViewById(R.id.tv_device_name);
        printCountEdit = (EditText) findViewById(R.id.et_print_count);
        printDelayEdit = (EditText) findViewById(R.id.et_print_delay);
        deviceList = (ListView) findViewById(R.id.lv_bonded_devices);

        // With nothing saved yet the switch shows on, because the default passed here is true.
        printerSwitch.setSwitchStatus(accountShared.getBoolean("isPrinterOpenCurrent", true));
        printerSwitch.setOnCheckChangeListener(new SwitchView.OnCheckChangeListener() {
            @Override
            public void oncheckChanged(boolean isOpen) {
                // commit() writes synchronously, so the new switch state is on disk before the
                // callback returns.
                accountShared.edit().putBoolean("isPrinterOpenCurrent", isOpen).commit();
            }
        });
        // The defaults of 2 copies and 3 seconds are shown only until the user saves other values.
        printCountEdit.setText(String.valueOf(accountShared.getInt("printCount", 2)));
        printDelayEdit.setText(String.valueOf(accountShared.getInt("printDelayTime", 3)));
        findViewById(R.id.btn_save_print).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePrintSetting();
            }
        });
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes devices directly because onResume fills devices and the
                // adapter's names in the same loop, in the same order.
                BluetoothDevice device = devices.get(position);
                // A device that reports no name is stored and shown under its address, so
                // deviceName is never saved as null.
                String name = device.getName() == null ? device.getAddress() : device.getName();
                accountShared.edit().putString("deviceAddress", device.getAddress())
                        .putString("deviceName", name).commit();
                deviceNameText.setText(name);
                ConstraintUtils.showMessageCenter(BluetoothActivity.this, "已选择打印机：" + name);
            }
        });
    }

    /**
     * Bluetooth may be switched on or off in the system settings while this screen is away, so the
     * state and the bonded list are read again each time it shows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The flag is false when the phone has no adapter (null) or Bluetooth is off; the null
        // check keeps adapter.isEnabled() from being called on null.
        BluetoothService.isPrinterOpen = adapter != null && adapter.isEnabled();
        // Cleared on every resume so a device unpaired while the screen was away does not stay
        // behind at a stale position.
        devices.clear();
        ArrayList<String> names = new ArrayList<>();
        if (BluetoothService.isPrinterOpen) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                devices.add(device);
                // Each row is the name (empty if unknown) over the address, for example
                // "Printer\n00:11:22:33:44:55".
                names.add((device.getName() == null ? "" : device.getName()) + "\n" + device.getAddress());
            }
        } else {
            ConstraintUtils.showMessageCenter(this, "蓝牙未打开");
        }
        // When Bluetooth is off, names is empty and the list is replaced with an empty adapter
        // rather than keeping the old rows.
        deviceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        // Shows the saved printer's name, or the placeholder text when none has been chosen.
        deviceNameText.setText(accountShared.getString("deviceName", "未连接"));
    }

    private void savePrintSetting() {
        String count = printCountEdit.getText().toString().trim();
        String delay = printDelayEdit.getText().toString().trim();
        // Empty fields or a copy count below 1 stop the save and nothing is written; the delay
        // only has to be non-empty. Example: count "0" fails, while count "2" with delay "3"
        // passes.
        if (count.length() == 0 || delay.length() == 0 || Integer.parseInt(count) < 1) {
            ConstraintUtils.showMessageCenter(this, "请输入正确的打印份数和间隔时间");
            return;
        }
        // Both values are committed in one edit, so copies and delay change together.
        accountShared.edit().putInt("printCount", Integer.parseInt(count))
                .putInt("printDelayTime", Integer.parseInt(delay)).commit();
        ConstraintUtils.showMessageCenter(this, "保存成功");
    }
}
