/*
 * Renders the flattened store list built by SelectStoreActivity. Rows with a non-empty key1 are
 * headers that show the key, and the rest are store rows that show the name and phone from value1.
 * Both kinds share the store_item layout and differ only in which of its views are visible, so
 * each bind sets every view's visibility again. getItemViewType and getViewTypeCount report two
 * types, so the ListView gives each row a recycled view of its own kind.
 */
package com.ixderio.haifu.haifu.application.store;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.http.bean.StoreNameDetailBean;
import com.ixderio.haifu.haifu.base.component.http.bean.StroeNameSum;

import java.util.List;

public class StoreNameAdapter extends BaseAdapter {
    private Context context;
    private List<StroeNameSum> showList;
    public StoreNameAdapter(Context context, List<StroeNameSum> showList) {
        this.context = context;
        this.showList = showList;
    }

    @Override
    public int getCount() {
        return showList.size();
    }

    @Override
    public StroeNameSum getItem(int position) {
        return showList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView==null){
           convertView = View.inflate(context,R.layout.store_item,null);
        }
// 获取控件
        TextView tv_select_storecity = (TextView) convertView.findViewById(R.id.tv_select_storecity);
        TextView tv_select_storename = (TextView) convertView.findViewById(R.id.tv_select_storename);
        TextView tv_select_storephone = (TextView) convertView.findViewById(R.id.tv_select_storephone);
        TextView tv_horizontal_line = (TextView) convertView.findViewById(R.id.tv_horizontal_line);


        // 根据位置得到对应条目类型
        int viewType = getItemViewType(position);
        StroeNameSum stroeNameSum = getItem(position);
        switch (viewType) {
            //0 显示分类条目
            case TYPE_KEY:
                String key1 = stroeNameSum.key1;
                // 显示分类布局
                tv_select_storecity.setVisibility(View.VISIBLE);
                // 设置数据
                tv_select_storecity.setText(key1);
                //隐藏内容布局
                tv_select_storename.setVisibility(View.GONE);
                tv_select_storephone.setVisibility(View.GONE);
                tv_horizontal_line.setVisibility(View.GONE);
                break;
            //1 显示内容条目
            case TYPE_VALUE:

                // Hides the divider on the first store row after a header: for A, s1, s2, row s1
                // shows no line and s2 does. position - 1 is read without a bound check, so a
                // store row at position 0 would throw; the lists SelectStoreActivity builds always
                // begin with a header.
                if (getItemViewType(position) == TYPE_VALUE && getItemViewType(position - 1) == TYPE_KEY) {
                    tv_horizontal_line.setVisibility(View.GONE);
                } else {
                    tv_horizontal_line.setVisibility(View.VISIBLE);
                }
                // value1 is non-null for store rows in lists built by SelectStoreActivity, since
                // only header rows get a null value1.
                StoreNameDetailBean value1 = stroeNameSum.value1;
                String storeName = value1.storeName;
                String mobilePhone = value1.mobilePhone;
                // 隐藏类别布局
                tv_select_storecity.setVisibility(View.GONE);

                // 显示门店名称
                tv_select_storename.setVisibility(View.VISIBLE);
                tv_select_storename.setText(storeName);
/*设置加载门店电话*/
                if (!TextUtils.isEmpty(mobilePhone)) {
                    tv_select_storephone.setVisibility(View.VISIBLE);
                    tv_select_storephone.setText(mobilePhone);

                } else {//如果门店无电话，不显示电话
                    // Without a phone, the phone view is removed and the name is centered
                    // vertically in the row.
                    tv_select_storephone.setVisibility(View.GONE);
                    tv_select_storename.setGravity(Gravity.CENTER_VERTICAL);
                }

                break;
        }

        return convertView;
    }

    /**
     * 指定指定位置条目类型
     * 0 代表分类条目
     * 1 代表内容条目
     */
    private static final int TYPE_KEY = 0;
    private static final int TYPE_VALUE = 1;

    @Override
    public int getItemViewType(int position) {
        // An empty or null key1 marks a store row, and any other key1 marks a header, matching how
        // SelectStoreActivity builds the rows.
        String key1 = getItem(position).key1;
        return !TextUtils.isEmpty(key1) ? TYPE_KEY : TYPE_VALUE;
    }

    /**
     * 布局类型总数
     */
    @Override
    public int getViewTypeCount() {
        // Must match the two type constants, because ListView needs every getItemViewType result
        // to lie between 0 and this count minus one.
        return 2;
    }
}
