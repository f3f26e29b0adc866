/*
 * Lists per-store statistics rows, showing each row's share of the total amount as a percentage, a
 * progress bar and a bar colour. The constructor sums all amounts once. getView then divides each
 * row's amount by that sum, rounds the result to a whole percent, and uses the same number for the
 * text and the bar. Bar colours cycle through five drawables by row position.
 */
package com.ixderio.haifu.haifu.application.statistics.account;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.utils.StringUtils;

import java.util.ArrayList;

public class MyProgressAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ProgressBean> list;
    /**
     * Computed only in the constructor, so later changes to the list are not reflected in the
     * percentages.
     */
    private float amountSum;

    public MyProgressAdapter(Context context, ArrayList<ProgressBean> list) {
        this.context = context;
        this.list = list;
        amountSum = getAmountSum(list);
    }

    private float getAmountSum(ArrayList<ProgressBean> list) {
        float sum = 0;
        for (int i = 0; i < list.size(); i++) {
            // Each double amount is added into a float sum, so very large totals lose precision.
            sum += list.get(i).amount;
        }
        return sum;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public ProgressBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyProgressViewHolder viewHolder = null;
        // A recycled row keeps the holder stored in its tag, so the findViewById lookups run only
        // when a new row is inflated.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_statistic_progress, null);
            viewHolder = new MyProgressViewHolder();
            viewHolder.name = (TextView) convertView.findViewById(R.id.tw_name);//门店名
            viewHolder.progress = (TextView) convertView.findViewById(R.id.tw_progress);//百分比
            viewHolder.count = (TextView) convertView.findViewById(R.id.tw_count);//笔
            viewHolder.amount = (TextView) convertView.findViewById(R.id.tw_amount);//金额
            viewHolder.progressbar = (ProgressBar) convertView.findViewById(R.id.pb_progressbar);//进度条
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyProgressViewHolder) convertView.getTag();
        }
        ProgressBean progressBean = getItem(position);
        setText(viewHolder.name, progressBean.name, "");//门店名
        //百分比
        String progress = "0%";
        // A zero amount shows 0% without dividing, which avoids 0/0 when every amount, and
        // therefore the sum, is zero.
        if (progressBean.amount != 0) {
            // Adding 0.5 and then cutting at the decimal point rounds to the nearest integer;
            // amount 2 of sum 3 gives 66.67 + 0.5 = 67.17, so the string 67.1666…% becomes 67%.
            progress = progressBean.amount / amountSum * 100 + 0.5 + "%";
            if (progress.contains(".")) {
                int index = progress.indexOf(".");
                progress = progress.substring(0, index) + "%";
            }
        }
        setText(viewHolder.progress, progress, "");
        setText(viewHolder.count, progressBean.count + "", "笔");//笔
        setText(viewHolder.amount, "￥" + StringUtils.doubleForText(progressBean.amount), "");//金额
        // Drops the trailing % and parses the remaining digits, so the bar's progress is the same
        // whole number shown as text.
        viewHolder.progressbar.setProgress(Integer.parseInt(progress.substring(0, progress.length() - 1)));//进度条

        // Only a placeholder, because position % 5 is never negative here and one of the five
        // cases always replaces it; for example row 6 gives 1 and uses shape_progressbar_mini_fir.
        Drawable drawable = context.getResources().getDrawable(R.drawable.shape_progressbar_mini_fir);
        switch (position % 5) {
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.shape_progressbar_mini_fiv);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.shape_progressbar_mini_fir);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.shape_progressbar_mini_sec);
                break;
            case 3:
                drawable = context.getResources().getDrawable(R.drawable.shape_progressbar_mini_thr);
                break;
            case 4:
                drawable = context.getResources().getDrawable(R.drawable.shape_progressbar_mini_fou);
                break;
        }
        viewHolder.progressbar.setProgressDrawable(drawable);
        return convertView;
    }

    /**
     * Appends the suffix to the text, and when the text is null or empty shows only the suffix, so
     * a missing count still shows 笔.
     */
    private void setText(TextView textView, String str, String last) {
        if (!TextUtils.isEmpty(str)) {
            textView.setText(str + last);
        } else {
            textView.setText("" + last);
        }
    }
}
