/*
 * Shows a list of Store objects as swipeable rows. generateView inflates a row and keeps its child
 * views in a StoreSlideViewHolder set as the view's tag, and fillValues later reads that tag to
 * show one store's name, phone, number, enable state and logo. Each row slides out a menu from the
 * right edge. Tapping the ll_li area posts a message with what 8 to the handler, carrying the
 * store's enable flag and id, then removes the store from the list and redraws. The list is held
 * by reference, so that removal also changes the list the caller passed in or set through
 * setListOrders.
 */
package com.ixderio.haifu.haifu.application.store.storelist;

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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.menumy.GlideCircleTransform;
import com.ixderio.haifu.haifu.application.store.pojo.Store;
import com.ixderio.haifu.haifu.base.ui.mylistview.ZSwipeItem;
import com.ixderio.haifu.haifu.base.ui.mylistview.adapter.BaseSwipeAdapter;
import com.ixderio.haifu.haifu.base.ui.mylistview.enums.DragEdge;
import com.ixderio.haifu.haifu.base.ui.mylistview.enums.ShowMode;
import com.ixderio.haifu.haifu.base.ui.mylistview.listener.SwipeListener;

import java.util.ArrayList;

/**
 * getSwipeLayoutResourceId returns zm_swipeitem, so that id must exist inside the item_listview
 * layout that generateView inflates.
 */
public class StoreListAdapterslide extends BaseSwipeAdapter {
    private LayoutInflater mInflater = null;
    /**
     * The list is raw, and getItem's result is cast to Store in fillValues, so any other element
     * type fails with ClassCastException when its row is drawn.
     */
    private ArrayList listStore;
    /**
     * This field is overwritten by every generateView and fillValues call, so it only reflects the
     * last row handled; each row's own holder is the one kept in its view tag.
     */
    private StoreSlideViewHolder storeviewHolderSlide;
    private View convertView;
    Context context;
    /**
     * Only the three-argument constructor sets this; the row click in fillValues sends its message
     * through it.
     */
    private Handler handler;

    /**
     * This form leaves handler unset, so only the three-argument constructor supplies a target for
     * the row-click message.
     */
    public StoreListAdapterslide(Context context, ArrayList listOrders) {
        this.listStore = listOrders;
        this.context = context;
        this.mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }
    public StoreListAdapterslide(Context context, ArrayList<Store> listOrders, Handler handler) {
        this.listStore = listOrders;
        this.context = context;
        this.handler=handler;
        this.mInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * The backing list is swapped without calling notifyDataSetChanged, so the caller must do that
     * for the rows to refresh.
     */
    public void setListOrders(ArrayList listOrders) {
        this.listStore = listOrders;
    }

    @Override
    public int getCount() {
        // An empty list gives zero rows.
        return listStore.size();
    }

    @Override
    public Object getItem(int position) {
        return listStore.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids move when a store before it is removed.
        return position;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.zm_swipeitem;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // attachToRoot is false because the list view attaches the row itself.
        convertView = mInflater.inflate(R.layout.item_listview, parent, false);
        storeviewHolderSlide = new StoreSlideViewHolder();
        storeviewHolderSlide.templateStyleImageView = (ImageView) convertView.findViewById(R.id.iv_qrcode_num);
        storeviewHolderSlide.qrNameText = (TextView) convertView.findViewById(R.id.qrcode_name);
        storeviewHolderSlide.amountText = (TextView) convertView.findViewById(R.id.tv_qrcode_amount);
        storeviewHolderSlide.realNameText =  (TextView) convertView.findViewById(R.id.realname);
        storeviewHolderSlide.storeNameText =(TextView) convertView.findViewById(R.id.store_name);
        storeviewHolderSlide.menuText =(TextView)convertView.findViewById(R.id.tw_menu);
        storeviewHolderSlide.menuzSwipeItem=(ZSwipeItem)convertView.findViewById(R.id.zm_swipeitem);
        storeviewHolderSlide.linearLayout=(LinearLayout)convertView.findViewById(R.id.ll_li);
        storeviewHolderSlide.llBackgroundColor=(LinearLayout)convertView.findViewById(R.id.ll_background_color);
        DisplayMetrics dm = new DisplayMetrics();
        // context must be an Activity, or this cast throws ClassCastException.
        Activity activity = (Activity)context;
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        // Keeping the holder as the tag lets fillValues reach the child views without looking each
        // one up again.
        convertView.setTag(storeviewHolderSlide);
        return convertView;
    }

    @Override
    public void fillValues(final int position, View convertView) {
        final ZSwipeItem swipeItem = (ZSwipeItem) convertView.findViewById(R.id.zm_swipeitem);
        storeviewHolderSlide = (StoreSlideViewHolder) convertView.getTag();
        final Store store = (Store) getItem(position);
        final String storeName = store.getStoreName();
        final String storeNo = store.getStoreNo();
        String mobilePhone =store.getMobilePhone();
        // A null value skips setText, so the view keeps whatever text it already had for that
        // field.
        if(mobilePhone != null){
            storeviewHolderSlide.storeNameText.setText(mobilePhone);
        }
        final int enable=store.getEnable();
        if(storeName != null){
            storeviewHolderSlide.qrNameText.setText(storeName);
        }
        if(storeNo != null){
            // Adds a label meaning "store number:" in front of the number, so storeNo "A01" is
            // shown as 门店编号：A01.
            String storeNoText="门店编号："+storeNo;
            storeviewHolderSlide.amountText.setText(storeNoText);
        }

        // With enable 0, the row gets a white background and one of four icons chosen by position;
        // position 6 gives 6 % 4 = 2, so store_icon2. Any other enable value gets store_icon5 and
        // a different background.
        if(enable == 0 ){
            convertView.setBackgroundColor(Color.parseColor("#ffffff"));
            switch (position % 4) {
                case 0:
                    storeviewHolderSlide.templateStyleImageView.setImageResource(R.mipmap.store_icon4);
                    break;
                case 1:
                    storeviewHolderSlide.templateStyleImageView.setImageResource(R.mipmap.store_icon3);
                    break;
                case 2:
                    storeviewHolderSlide.templateStyleImageView.setImageResource(R.mipmap.store_icon2);
                    break;
                case 3:
                    storeviewHolderSlide.templateStyleImageView.setImageResource(R.mipmap.store_icon1);
                    break;
            }
            // With enable 0, the slide-out menu reads 禁用 (disable) and realname reads 启用 (enable);
            // the else branch swaps the two labels and the menu colour.
            storeviewHolderSlide.menuText.setText("禁用");
            storeviewHolderSlide.realNameText.setText("启用");
            storeviewHolderSlide.llBackgroundColor.setBackgroundColor(Color.parseColor("#ffffff"));
            storeviewHolderSlide.menuText.setBackgroundColor(Color.parseColor("#ff3b30"));
        }else{
            storeviewHolderSlide.realNameText.setText("禁用");
            storeviewHolderSlide.menuText.setBackgroundColor(Color.parseColor("#4cd264"));
            storeviewHolderSlide.menuText.setText("启用");
            storeviewHolderSlide.llBackgroundColor.setBackgroundColor(Color.parseColor("#ebebeb"));
            storeviewHolderSlide.templateStyleImageView.setImageResource(R.mipmap.store_icon5);
        }

        String headPicture = store.getStoreLogo();
        // A non-empty logo URL replaces the icon set above. Glide loads it asynchronously and
        // GlideCircleTransform crops it; the application context ties the load to the app's
        // lifecycle.
        if (headPicture != null && !"".equals(headPicture)) {
            Glide.with(context.getApplicationContext())
                    .load(headPicture)
                    .transform(new GlideCircleTransform(context))
                    .into(storeviewHolderSlide.templateStyleImageView);
        }


        // The menu is pulled out from the right edge of the row.
        swipeItem.setShowMode(ShowMode.PullOut);
        swipeItem.setDragEdge(DragEdge.Right);

        // Each callback only logs the swipe event, with the position captured for this row where
        // it has one.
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


        // A tap reports the store through the handler and removes it from the local list at once,
        // without waiting for any server reply.
        storeviewHolderSlide.linearLayout.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     Message msg=Message.obtain();
                     // Slot 0 carries the store's enable flag and slot 1 its id.
                     int []backArray=new int[4];
                     backArray[0]=enable;
                     backArray[1]=store.getId();
                     msg.obj=backArray;
                     msg.what=8;
                     handler.sendMessage(msg);
                     // position is the value captured when this row was filled. Removing it shifts
                     // later stores up, and notifyDataSetChanged then binds the rows again with
                     // their new positions.
                     listStore.remove(position);
                     notifyDataSetChanged();
                     // The slid-out menu is closed once the tap has been handled.
                     swipeItem.close();
                 }
             }
        );
    }
}
