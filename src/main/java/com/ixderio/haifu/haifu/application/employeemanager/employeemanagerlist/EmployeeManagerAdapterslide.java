/*
 * Feeds a list of employee records into swipeable rows. generateView inflates a row and stores an
 * EmployeeSlideViewHolder in its tag; fillValues then fills that row with the name, phone, role
 * label and store text, colours the row and initial badge by enabled state, and sets up the swipe
 * item. Pressing the action area posts the employee's enabled flag and id to the handler. It then
 * removes that entry from the shared list and refreshes. The list reference is shared with the
 * caller and can be replaced through setListOrders; only the three-argument constructor sets the
 * handler.
 */
package com.ixderio.haifu.haifu.application.employeemanager.employeemanagerlist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.base.component.http.bean.NewEmployee;
import com.ixderio.haifu.haifu.base.ui.mylistview.ZSwipeItem;
import com.ixderio.haifu.haifu.base.ui.mylistview.adapter.BaseSwipeAdapter;
import com.ixderio.haifu.haifu.base.ui.mylistview.enums.DragEdge;
import com.ixderio.haifu.haifu.base.ui.mylistview.enums.ShowMode;
import com.ixderio.haifu.haifu.base.ui.mylistview.listener.SwipeListener;

import java.util.ArrayList;

/**
 * ListView设置侧滑效果
 */

public class EmployeeManagerAdapterslide extends BaseSwipeAdapter {

    /**
     * Must be an Activity: generateView and fillValues cast it to reach the window manager, and
     * setImage uses it to load drawables and start Glide.
     */
    Context context;//上下文

    private LayoutInflater mInflater = null;
    private EmployeeSlideViewHolder employeeviewHolder;
    /**
     * Holds the caller's list object itself, not a copy, so the removal in the click listener also
     * changes the caller's list; fillValues casts each element to NewEmployee.
     */
    private ArrayList listShow;//员工列表数据
    /**
     * Overwritten by every generateView call; fillValues works on its own parameter of the same
     * name instead.
     */
    private View convertView;
    /**
     * Stays null when the two-argument constructor is used; only the click listener in fillValues
     * reads it.
     */
    private Handler handler;

    /**
     * @param context
     * @param listDetail 员工信息列表数据
     */
    public EmployeeManagerAdapterslide(Context context, ArrayList listDetail) {
        this.listShow = listDetail;
        this.context = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * @param context
     * @param listDetail 员工信息列表数据
     * @param handler
     */
    public EmployeeManagerAdapterslide(Context context, ArrayList<NewEmployee> listDetail, Handler handler) {
        this.listShow = listDetail;
        this.context = context;
        this.handler = handler;
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to follow
     * the new list.
     */
    public void setListOrders(ArrayList listDetail) {
        this.listShow = listDetail;
    }


    public int getCount() {
        // The row count is the list size, so an empty list shows no rows.
        return listShow.size();
    }

    /**
     * 获得某一位置的员工数据
     */
    public Object getItem(int position) {
        // Uses ArrayList.get directly, so a position outside 0..size-1 throws
        // IndexOutOfBoundsException.
        return listShow.get(position);
    }

    /**
     * 得到Item的Id
     */
    public long getItemId(int position) {
        // The id is the position itself, so ids shift down by one for every row after a removed
        // entry.
        return position;
    }

    /**
     * 渲染布局
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        //获得容器
        convertView = mInflater.inflate(R.layout.item_listview_employee, null);
        //初始化组件
        employeeviewHolder = new EmployeeSlideViewHolder();
        employeeviewHolder.ivEmployeeIcon = (ImageView) convertView.findViewById(R.id.iv_employee_icon);
        employeeviewHolder.firstName = (TextView) convertView.findViewById(R.id.tw_first_name);
        employeeviewHolder.twEmployeeRealname = (TextView) convertView.findViewById(R.id.tw_employee_realname);
        employeeviewHolder.twEmployeePhone = (TextView) convertView.findViewById(R.id.tw_employee_phone);
        employeeviewHolder.twEmployeeType = (TextView) convertView.findViewById(R.id.tw_employee_type);
        employeeviewHolder.twEmployeeStoreName = (TextView) convertView.findViewById(R.id.tw_employee_store_name);
        employeeviewHolder.menuText = (TextView) convertView.findViewById(R.id.tw_menu);
        employeeviewHolder.menuzSwipeItem = (ZSwipeItem) convertView.findViewById(R.id.zm_swipeitem);
        employeeviewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_li);
        employeeviewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rt_background);
        // llBackground is looked up here, and fillValues later recolours it through the holder it
        // gets from the tag.
        employeeviewHolder.llBackground = (LinearLayout) convertView.findViewById(R.id.ll_background);
        //设备信息类
        DisplayMetrics dm = new DisplayMetrics();
        //添加参数
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int widthPixels = dm.widthPixels;
        // The tag carries the holder, so fillValues reads it back with getTag instead of repeating
        // every findViewById.
        convertView.setTag(employeeviewHolder);
        return convertView;
    }

    /**
     * listview滑动时会没有效果
     */
    public void fillValues(final int position, View convertView) {
        //(水平偏移)Control(控制)
        final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.zm_swipeitem);
        //如果为空实现
        if (convertView == null) {
            //初始化组件
            employeeviewHolder = new EmployeeSlideViewHolder();
            //加载布局
            convertView = mInflater.inflate(R.layout.item_listview_employee, null);
            //设置容器
            employeeviewHolder.ivEmployeeIcon = (ImageView) convertView.findViewById(R.id.iv_employee_icon);
            employeeviewHolder.firstName = (TextView) convertView.findViewById(R.id.tw_first_name);
            employeeviewHolder.twEmployeeRealname = (TextView) convertView.findViewById(R.id.tw_employee_realname);
            employeeviewHolder.twEmployeePhone = (TextView) convertView.findViewById(R.id.tw_employee_phone);
            employeeviewHolder.twEmployeeType = (TextView) convertView.findViewById(R.id.tw_employee_type);
            employeeviewHolder.twEmployeeStoreName = (TextView) convertView.findViewById(R.id.tw_employee_store_name);
            employeeviewHolder.menuText = (TextView) convertView.findViewById(R.id.tw_menu);
            employeeviewHolder.menuzSwipeItem = (ZSwipeItem) convertView.findViewById(R.id.zm_swipeitem);
            employeeviewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_li);
            //设备信息类
            DisplayMetrics dm = new DisplayMetrics();
            //添加参数
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int widthPixels = dm.widthPixels;
            convertView.setTag(employeeviewHolder);
        } else {
            //获得组件
            employeeviewHolder = (EmployeeSlideViewHolder) convertView.getTag();
        }
        //获取员工列表数据
        final NewEmployee newEmployee = (NewEmployee) getItem(position);
        //员工真实姓名
        String realname = newEmployee.realname;
        //员工手机号
        long mobilePhone = newEmployee.mobilePhone;
        //员工角色类型
        int type = newEmployee.type;
        // Only types 1 and 2 get a role label. Any other value leaves the text empty, and setText
        // then shows a blank field.
        String typeText = "";
        switch (type) {
            case 1:
                typeText = "店长";
                break;
            case 2:
                typeText = "店员";
                break;
        }
        //所属商户名称
        String storeName = newEmployee.storeName;
        //用户使用状态
        final int enable = newEmployee.enable;
        //用户头像地址
        String portrait = newEmployee.portrait;
        //设置默认值
        setText(realname, employeeviewHolder.twEmployeeRealname);
        // Concatenating with an empty string turns the long into its decimal text, so this field
        // is never blank; for example, 12345 shows as "12345".
        setText("" + mobilePhone, employeeviewHolder.twEmployeePhone);
        setText(typeText, employeeviewHolder.twEmployeeType);
        setText(storeName, employeeviewHolder.twEmployeeStoreName);
        //启用和禁用时的样式
        if (enable == 0) {
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            // setImage takes the first character of realname; a null or empty one shows an empty
            // badge.
            setImage(realname, portrait, position, employeeviewHolder.firstName, employeeviewHolder.ivEmployeeIcon, true);
            employeeviewHolder.menuText.setText("禁用");
            employeeviewHolder.menuText.setBackgroundColor(Color.parseColor("#ff3b30"));
            employeeviewHolder.llBackground.setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            employeeviewHolder.menuText.setBackgroundColor(Color.parseColor("#4cd264"));
            employeeviewHolder.menuText.setText("启用");
            employeeviewHolder.llBackground.setBackgroundColor(Color.parseColor("#ebebeb"));
            convertView.setBackgroundColor(Color.parseColor("#e8ecef"));
            setImage(realname, portrait, position, employeeviewHolder.firstName, employeeviewHolder.ivEmployeeIcon, false);
        }

        //设置取出方式
        swipeItem.setShowMode(ShowMode.PullOut);
        swipeItem.setDragEdge(DragEdge.Right); //设置拖动原点(左边边沿,右边边沿,上边边沿,下边边沿)
        //设置滑动监听回调
        swipeItem.addSwipeListener(new SwipeListener() {
            @Override
            public void onOpen(ZSwipeItem layout) {
                Log.d("BaseSwipeAdapter", "打开:" + position);
            }

            @Override
            public void onClose(ZSwipeItem layout) {
                Log.d("BaseSwipeAdapter", "关闭:" + position);
            }

            @Override
            public void onStartOpen(ZSwipeItem layout) {
                Log.d("BaseSwipeAdapter", "准备打开:" + position);
            }

            @Override
            public void onStartClose(ZSwipeItem layout) {
                Log.d("BaseSwipeAdapter", "准备关闭:" + position);
            }

            @Override
            public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
                Log.d("BaseSwipeAdapter", "手势释放");
            }

            @Override
            public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
                Log.d("BaseSwipeAdapter", "位置更新");
            }
        });
        // The values read inside the listener (enable, newEmployee and position) are the ones
        // captured when this row was last filled.
        employeeviewHolder.linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // Only slots 0 and 1 are written, so slots 2 and 3 stay 0; the receiver reads the
                // flag and the id from this array.
                int[] backArray = new int[4];
                backArray[0] = enable;
                backArray[1] = newEmployee.id;//员工信息id
                msg.obj = backArray;
                // The value 8 is how the handler tells this row action apart from its other
                // messages.
                msg.what = 8;
                handler.sendMessage(msg);
                // The entry is removed as soon as the message is sent, without waiting for the
                // server's reply, so the row disappears immediately.
                listShow.remove(position);
                notifyDataSetChanged();
                // Closes the open swipe menu so that a recycled view does not come back still
                // pulled out after the list shrinks.
                swipeItem.close();//防止删除数据时images下不去
            }
        });

    }

    /**
     * 设置数据是否正确，有空就返回空，没有空就是本身数据
     *
     * @param text     定义的变量
     * @param textView
     */
    private void setText(String text, TextView textView) {
        // Null and empty strings both clear the TextView, so a recycled row never keeps text from
        // an earlier employee.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    /**
     * 设置数据图片和数据格式
     *
     * @param realname  员工真实姓名
     * @param portrait  头像地址
     * @param position  位置
     * @param twFirstName
     * @param ivIcon
     * @param isOpen    是启用还是禁用
     */
    private void setImage(String realname, String portrait, int position, TextView twFirstName, ImageView ivIcon, boolean isOpen) {
        //截取真实姓名的第一个字
        String firstNameSubstring = TextUtils.isEmpty(realname) ? "" : realname.substring(0, 1);
        // The badge shows only the first character of the name, for example "Wang" gives "W".
        twFirstName.setText(firstNameSubstring);
        //禁用和启用的背景色
        if (isOpen) {
            // Enabled rows cycle through four badge drawables by position. For example, position 6
            // gives 6 % 4 = 2, which selects the green border.
            switch (position % 4) {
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
        } else {
            // Disabled rows always get the grey badge, whatever their position.
            twFirstName.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.textview_border_grey));
        }

        if (!TextUtils.isEmpty(portrait)) {
            // The Glide load only starts on the main thread; on any other thread, the icon's
            // visibility and image are left unchanged.
            if (Util.isOnMainThread()) {
                ivIcon.setVisibility(View.VISIBLE);
                //使用圆形图片
                Glide.with(context.getApplicationContext()).load(portrait).transform(new GlideCircleTransform(context)).into(ivIcon);
            }
        } else {
            // INVISIBLE keeps the icon's space in the layout, so the first-letter badge stays in
            // place when there is no portrait.
            ivIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every position uses the same swipe layout id, which BaseSwipeAdapter uses to find the
        // ZSwipeItem in each row.
        return R.id.zm_swipeitem;
    }

}
