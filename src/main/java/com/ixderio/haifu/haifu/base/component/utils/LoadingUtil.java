/*
 * Starts an endless spin on a loading icon.
 */
package com.ixderio.haifu.haifu.base.component.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class LoadingUtil {

    /**
     * 加载图标绕中心不停旋转；遮罩隐藏时动画随之不可见
     */
    public static void loadingShow(Context context, ImageView imageView) {
        // Both pivots are 0.5 of the view's own size, so it turns about its center.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // One full turn every 1000 ms at constant speed, with no ease at the ends.
        rotate.setDuration(1000);
        rotate.setInterpolator(new LinearInterpolator());
        // INFINITE repeats until the animation is cleared or the view is gone.
        rotate.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(rotate);
    }
}
