/*
 * Helpers for the UI and for requests: toasts that can be raised from any thread, form bodies
 * merged from a base builder and a parameter map, and a QR code built on a background thread then
 * set on an ImageView.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder;
import okhttp3.FormBody;
import okhttp3.RequestBody;

public class ConstraintUtils {

    /**
     * 屏幕居中提示；可在OkHttp回调线程调用，提示总在主线程显示
     */
    public static void showMessageCenter(Context context, String message) {
        // Same as showMessage but fixed to the screen center and accepting any Context.
        show(context, message, Gravity.CENTER);
    }

    public static void showMessage(Activity activity, String message, int gravity) {
        show(activity, message, gravity);
    }

    private static void show(final Context context, final String message, final int gravity) {
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                Toast tt = Toast.makeText(context, message, Toast.LENGTH_SHORT);
                tt.setGravity(gravity, 0, 0);
                tt.show();
            }
        };
        // On the main thread the toast is shown at once; from any other thread it is posted to the
        // main looper, because the toast must be created where a looper runs.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }

    /**
     * 把参数逐个加为表单字段。结果由一个新的Builder生成（带上传入Builder中已有的字段），
     * 传入的Builder不被改动，所以多次请求共用一个Builder时字段不会累积到下一次请求。
     */
    public static RequestBody formateRequest(FormBody.Builder builder, HashMap<String, String> params) {
        FormBody.Builder fresh = new FormBody.Builder();
        // Building the passed builder only reads its current fields; the builder itself keeps them
        // for the caller.
        FormBody before = builder.build();
        for (int i = 0; i < before.size(); i++) {
            // addEncoded copies the already encoded name and value so they are not encoded a
            // second time.
            fresh.addEncoded(before.encodedName(i), before.encodedValue(i));
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // add encodes each key and value; a HashMap gives no fixed order, so field order may
            // change between calls.
            fresh.add(entry.getKey(), entry.getValue());
        }
        return fresh.build();
    }

    /**
     * 根据文本生成150dp的黑色二维码并显示在imageView上
     */
    public static void createEnglishQRCode(final String text, final ImageView imageView, final Context context) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                // Runs off the main thread; 150 dp is converted to pixels for the current screen
                // density before encoding.
                return QRCodeEncoder.syncEncodeQRCode(text, BGAQRCodeUtil.dp2px(context, 150), Color.parseColor("#000000"));
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the main thread; the ImageView is left unchanged when no bitmap was
                // produced.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }.execute();
    }
}
