/*
 * Fills an avatar slot for a list row with a one-letter badge tinted by row position, or with a
 * circular Glide image when a logo URL is given and the call runs on the main thread. In every
 * branch exactly one of the two views is left visible.
 */
package com.ixderio.haifu.haifu.application.employeemanager;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;

public class SetImageIcon {
    public static void setImage(Context context, String realname, String logo, int positon, TextView twFirstName, ImageView ivIcon) {
        // A null or empty realname shows an empty badge.
        String firstName = TextUtils.isEmpty(realname) ? "" : realname.substring(0, 1);
        twFirstName.setText(firstName);
        // Four backgrounds cycle by position: position 6 gives 6 % 4 = 2, which is green. A
        // negative position gives a negative remainder, matches no case and leaves the background
        // unchanged.
        switch (positon % 4) {
            case 0:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border_blue));
                break;
            case 1:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border_yellow));
                break;
            case 2:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border_green));
                break;
            case 3:
                twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border));
                break;
        }
        if (!TextUtils.isEmpty(logo)) {
            // Off the main thread no load is started, and the letter badge is shown instead.
            if (Util.isOnMainThread()) {
                ivIcon.setVisibility(View.VISIBLE);
                // The application context keeps the image load from being tied to the calling
                // activity's lifecycle.
                Glide.with(context.getApplicationContext())
                        .load(logo)
                        .transform(new GlideCircleTransform(context))
                        .into(ivIcon);
                ivIcon.setVisibility(View.VISIBLE);
                twFirstName.setVisibility(View.INVISIBLE);
            } else {
                twFirstName.setVisibility(View.VISIBLE);
                ivIcon.setVisibility(View.INVISIBLE);
            }
        } else {

            twFirstName.setVisibility(View.VISIBLE);
            ivIcon.setVisibility(View.INVISIBLE);
        }
    }
}
