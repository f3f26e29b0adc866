/*
 * Binds a list of QRCode objects to a swipe list whose rows slide out a menu from the right edge.
 * The base adapter calls generateView to inflate item_listview and gather its child views into a
 * QRCodeSlideViewHolder stored as the row tag. It then calls fillValues, which reads that holder
 * back and fills it from the QRCode at the position. Enabled and disabled codes get different
 * colours, icons and menu labels. Clicking the menu posts the code's enable flag and id to the
 * handler as message 8, removes the item from the list and refreshes the adapter.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.ui.mylistview.ZSwipeItem;
import com.ixderio.haifu.haifu.base.ui.mylistview.adapter.BaseSwipeAdapter;
import com.ixderio.haifu.haifu.base.ui.mylistview.enums.DragEdge;
import com.ixderio.haifu.haifu.base.ui.mylistview.enums.ShowMode;
import com.ixderio.haifu.haifu.base.ui.mylistview.listener.SwipeListener;

import java.util.ArrayList;

public class QRCodeAdapterslide extends BaseSwipeAdapter {

    /**
     * Raw list of QRCode items; fillValues casts each item to QRCode, and a menu click removes
     * entries from it by index.
     */
    private ArrayList listQRCode;
    private LayoutInflater mInflater = null;
    private View convertView;
    /**
     * Receives menu-click messages. Only the three-argument constructor sets it, so with the
     * two-argument constructor it stays null and sending on a menu click would throw.
     */
    private Handler handler;

    /**
     * Shared by generateView and fillValues and overwritten on each call, so it only holds the
     * holder of the row most recently built or bound.
     */
    private QRCodeSlideViewHolder qrCodeviewHolder;
    Context context;

    /**
     * 加载器
     * @param context
     * @param listOrder
     */
    public QRCodeAdapterslide(Context context, ArrayList listOrder) {
        super();
        this.listQRCode = listOrder;
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public QRCodeAdapterslide(Context context,
                              ArrayList<QRCode> listOrder,Handler handler) {
        super();
        this.listQRCode = listOrder;
        this.context = context;
        this.handler = handler;
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only swaps the list reference; the rows change once notifyDataSetChanged is called.
     */
    public void setListOrders(ArrayList listOrders) {
        this.listQRCode = listOrders;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same ZSwipeItem id, the zm_swipeitem view inside item_listview.
        return R.id.zm_swipeitem;
    }

    /**
     * 获取项目长度
     * @return
     */
    @Override
    public int getCount() {
        return listQRCode.size();
    }

    /**
     * 获取项目对象
     * @param position
     * @return
     */
    @Override
    public Object getItem(int position) {
        return listQRCode.get(position);
    }

    /**
     * 获取项目ID
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 列表项目swip
     * @param position
     * @param parent
     * @return
     */
    @Override
    public View generateView(final int position, ViewGroup parent) {
        // Inflating against parent without attaching lets the row's root keep its layout
        // parameters, while the list still adds the row itself.
        convertView = mInflater.inflate(R.layout.item_listview, parent, false);
        // The lookups and the Activity cast below run once for each generated row; the context
        // passed in must be an Activity or the cast throws ClassCastException.
        qrCodeviewHolder = new QRCodeSlideViewHolder();
        qrCodeviewHolder.templateStyleImageView = (ImageView) convertView
                .findViewById(R.id.iv_qrcode_num);
        qrCodeviewHolder.qrNameText = (TextView) convertView
                .findViewById(R.id.qrcode_name);
        qrCodeviewHolder.amountText = (TextView) convertView
                .findViewById(R.id.tv_qrcode_amount);
        qrCodeviewHolder.realNameText = (TextView) convertView
                .findViewById(R.id.realname);
        qrCodeviewHolder.storeNameText = (TextView) convertView
                .findViewById(R.id.store_name);
        qrCodeviewHolder.menuText = (TextView) convertView
                .findViewById(R.id.tw_menu);
        qrCodeviewHolder.menuzSwipeItem = (ZSwipeItem)convertView.
                findViewById(R.id.zm_swipeitem);
        qrCodeviewHolder.linearLayout = (LinearLayout) convertView
                .findViewById(R.id.ll_li);
        qrCodeviewHolder.rlBackgroundColor = (RelativeLayout) convertView
                .findViewById(R.id.rl_background_color);
        qrCodeviewHolder.llBackgroundColor = (LinearLayout) convertView
                .findViewById(R.id.ll_background_color);
        //获取屏幕的宽
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        // The tag is how fillValues gets these views back without looking them up again.
        convertView.setTag(qrCodeviewHolder);

        return convertView;
    }

    /**
     * 填充列表项目显示
     * @param position
     * @param convertView
     */
    @Override
    public void fillValues(final int position, View convertView) {
        // This is looked up fresh from the row view rather than taken from the holder, so the
        // listener and the close call below act on this row's own swipe item.
        final ZSwipeItem swipeItem = (ZSwipeItem)convertView.findViewById(R.id.zm_swipeitem);
        if (convertView == null) {
            qrCodeviewHolder = new QRCodeSlideViewHolder();
            qrCodeviewHolder.templateStyleImageView = (ImageView) convertView
                    .findViewById(R.id.iv_qrcode_num);
            qrCodeviewHolder.qrNameText = (TextView) convertView
                    .findViewById(R.id.qrcode_name);
            qrCodeviewHolder.amountText = (TextView) convertView
                    .findViewById(R.id.tv_qrcode_amount);
            qrCodeviewHolder.realNameText = (TextView) convertView
                    .findViewById(R.id.realname);
            qrCodeviewHolder.storeNameText = (TextView) convertView
                    .findViewById(R.id.store_name);
            qrCodeviewHolder.menuText = (TextView) convertView
                    .findViewById(R.id.tw_menu);
            qrCodeviewHolder.linearLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_li);
            //获取屏幕的宽
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mScreenWidth = dm.widthPixels;
            convertView.setTag(qrCodeviewHolder);
        } else {
            // The holder comes from the tag that generateView set on this row view.
            qrCodeviewHolder = (QRCodeSlideViewHolder) convertView.getTag();
        }
        final QRCode qrCode = (QRCode)this.getItem(position);
        //设置二维码名称
        String qrcodeName = qrCode.getQrcodeName();
        // 设置员工名称
        String realname = qrCode.getRealname();
        // Only an empty name is replaced by the unassigned-employee label; a null name passes
        // through unchanged.
        if ("".equals(realname)) {
            realname = "未归属员工";
        }
        // 设置门店名称
        String storeName = qrCode.getStoreName();
        // 设置二维码样式
        int templateStyle = qrCode.getTemplateStyle();
        final int enable = qrCode.getEnable();
        final float amount = qrCode.getAmount();
        qrCodeviewHolder.qrNameText.setText(qrcodeName);
        // This is an exact float comparison: 0 shows the non-fixed-amount label, while 12.5
        // becomes 金额：12.5 through string concatenation.
        if(amount == 0){
            qrCodeviewHolder.amountText.setText("非固定金额");
        }else{
            qrCodeviewHolder.amountText.setText("金额：" + amount);
        }
        qrCodeviewHolder.realNameText.setText(realname);
        qrCodeviewHolder.storeNameText.setText(storeName);
        //根据启用、禁用状态设置相关背景颜色
        if(enable == 0){
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            // Enabled rows cycle through four icons by position. For example, position 6 gives 6 %
            // 4 = 2 and shows icon 5; adapter positions are non-negative, so one of the four cases
            // always matches.
            switch (position%4){
                case 0:
                    qrCodeviewHolder.templateStyleImageView.setImageResource(R.mipmap.qrcode_icon_3);
                    break;
                case 1:
                    qrCodeviewHolder.templateStyleImageView.setImageResource(R.mipmap.qrcode_icon_4);
                    break;
                case 2:
                    qrCodeviewHolder.templateStyleImageView.setImageResource(R.mipmap.qrcode_icon_5);
                    break;
                case 3:
                    qrCodeviewHolder.templateStyleImageView.setImageResource(R.mipmap.qrcode_icon_6);
                    break;
            }
            // With enable 0 the menu offers disabling, in red, on a white row.
            qrCodeviewHolder.menuText.setText("禁用");
            qrCodeviewHolder.llBackgroundColor.setBackgroundColor(Color.parseColor("#ffffff"));
            qrCodeviewHolder.menuText.setBackgroundColor(Color.parseColor("#ff3b30"));
        }else{
            // Any other enable value is shown as disabled: the menu offers enabling in green, the
            // row is greyed, and a single fixed icon replaces the cycling ones.
            qrCodeviewHolder.menuText.setBackgroundColor(Color.parseColor("#4cd264"));
            qrCodeviewHolder.menuText.setText("启用");
            convertView.setBackgroundColor(Color.parseColor("#e8ecef"));
            qrCodeviewHolder.llBackgroundColor.setBackgroundColor(Color.parseColor("#ebebeb"));
            qrCodeviewHolder.templateStyleImageView.setImageResource(R.mipmap.qrcode_icon_1);
        }
        //菜单swipe滑出
        swipeItem.setShowMode(ShowMode.PullOut);
        // Together with the PullOut mode set just before, this makes the menu drag out from the
        // right edge.
        swipeItem.setDragEdge(DragEdge.Right);
        // The listener only writes log lines tagged with the captured position and has no effect
        // on data or layout.
        swipeItem.addSwipeListener(new SwipeListener() {
            @Override
            public void onStartOpen(ZSwipeItem layout) {
                Log.d("BaseSwipeAdapter", "准备打开:" + position);
            }

            @Override
            public void onOpen(ZSwipeItem layout) {
                Log.d("BaseSwipeAdapter", "打开:" + position);
            }

            @Override
            public void onStartClose(ZSwipeItem layout) {
                Log.d("BaseSwipeAdapter", "准备关闭:" + position);
            }

            @Override
            public void onClose(ZSwipeItem layout) {
                Log.d("BaseSwipeAdapter", "关闭:" + position);
            }

            @Override
            public void onUpdate(ZSwipeItem layout, int leftOffset, int topOffset) {
                Log.d("BaseSwipeAdapter", "位置更新");
            }

            @Override
            public void onHandRelease(ZSwipeItem layout, float xvel, float yvel) {
                Log.d("BaseSwipeAdapter", "手势释放");
            }
        });
        //点击菜单：把状态和二维码ID发给handler，并从列表中移除该项
        qrCodeviewHolder.linearLayout.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Message msg = Message.obtain();
                // Only slots 0 and 1 are filled, with enable first and then the id; slots 2 and 3
                // stay 0. For example, enable 1 and id 42 send [1, 42, 0, 0].
                int backArray[] = new int[4];
                backArray[0] = enable;
                backArray[1] = qrCode.getId();
                msg.obj = backArray;
                // Code 8 is the what value this adapter uses for every menu click.
                msg.what = 8;
                handler.sendMessage(msg);
                // Because position is an int, this calls the index overload of remove and drops
                // the item at the position captured when the row was bound; notifyDataSetChanged
                // then asks the list to redraw from the shortened list.
                listQRCode.remove(position);
                notifyDataSetChanged();
                // Slides the menu back in on the row that was clicked.
                swipeItem.close();      //收起菜单
            }
        });
    }
}
