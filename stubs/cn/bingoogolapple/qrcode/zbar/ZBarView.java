// Stand-in for BGAQRCode-Android's ZBarView (bga-zbar, not served here). It is the served
// bga-zxing ZXingView under the zbar name, so decoding is done by zxing.
package cn.bingoogolapple.qrcode.zbar;

import android.content.Context;
import android.util.AttributeSet;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

public class ZBarView extends ZXingView {

    public ZBarView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ZBarView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }
}
