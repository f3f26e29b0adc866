/*
 * Reads the name and URL extras in onCreate and builds a QR bitmap from the URL once, in initView.
 * The same bitmap is kept in a field and is both shown and written out by saveQRCode. Saving is
 * triggered only by the save button, through onClick.
 */
package com.ixderio.haifu.haifu.application.qrcode.detailqrcode;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import qiu.niorgai.StatusBarCompat;

/**
 * Shows one payment QR code large, drawn locally from the "downUrl" extra with the "qrcodeName"
 * extra under it, and saves it as a PNG picture.
 */
public class DownQRCodeActivity extends AppCompatActivity implements View.OnClickListener {

    private String qrcodeName;
    private String downUrl;
    private Bitmap qrcodeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_qrcode);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addActivity(this);
        // Both extras are read before initView, which uses them to fill the name label and encode
        // the code.
        qrcodeName = getIntent().getStringExtra("qrcodeName");
        downUrl = getIntent().getStringExtra("downUrl");
        initView();
    }

    private void initView() {
        Toolbar toolsbar = (Toolbar) findViewById(R.id.toolbar_back_w);
        TextView toolTitle = (TextView) findViewById(R.id.toolbar_title);
        if (toolsbar != null) {
            setSupportActionBar(toolsbar);
            toolTitle.setText("下载二维码");
            toolsbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        TextView twName = (TextView) findViewById(R.id.tw_qrcode_name);
        ImageView iwImage = (ImageView) findViewById(R.id.iw_qrcode_image);
        Button bnSave = (Button) findViewById(R.id.bn_save_qrcode);
        bnSave.setOnClickListener(this);
        twName.setText(qrcodeName);
        // The code is drawn here from the URL text, as on the detail screen, so the saved picture
        // is exactly what is shown.
        qrcodeBitmap = QRCodeEncoder.syncEncodeQRCode(downUrl, BGAQRCodeUtil.dp2px(this, 260));
        iwImage.setImageBitmap(qrcodeBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bn_save_qrcode:
                saveQRCode();
                break;
        }
    }

    /**
     * Writes the code into the phone's QRCode folder, named after the code and the current time.
     */
    private void saveQRCode() {
        // The folder sits directly under the external storage root; mkdir creates only that single
        // level, since its parent already exists.
        File dir = new File(Environment.getExternalStorageDirectory(), "QRCode");
        if (!dir.exists()) {
            dir.mkdir();
        }
        // The millisecond timestamp makes each save a new file, for example "<name>_<millis>.png",
        // so saving twice does not overwrite the first file.
        String name = qrcodeName + "_" + System.currentTimeMillis() + ".png";
        File file = new File(dir, name);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            qrcodeBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            // The success message with the full path is shown only after compress and flush,
            // because an IOException skips to the failure message.
            ConstraintUtils.showMessageCenter(this, "已保存至" + file.getAbsolutePath());
        } catch (IOException e) {
            ConstraintUtils.showMessageCenter(this, "保存失败");
        } finally {
            // The stream is closed on every path; a failure while closing is ignored because the
            // outcome has already been reported.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
