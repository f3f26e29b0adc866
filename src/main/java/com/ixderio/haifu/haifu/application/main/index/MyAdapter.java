/*
 * Binds each FunctionBean to a square button in the menu grid and reports clicks back by adapter
 * position. The listener set through setOnItemClickListener is handed to each ViewHolder when it
 * is created, and the holder calls it with its position. The list is held by reference, so the
 * caller's changes appear once the adapter is notified.
 */
package com.ixderio.haifu.haifu.application.main.index;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ixderio.haifu.haifu.R;

import java.util.ArrayList;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder>{

    private ArrayList<FunctionBean> list;
    private Context context;
    /**
     * Screen width in pixels; each tile side is a third of it.
     */
    private int width;

    private ViewHolder.MyItemClickListener mItemClickListener;

    public MyAdapter(Context context, ArrayList<FunctionBean> list, int width) {
        this.context = context;
        this.list = list;
        this.width = width;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 利用LayoutInflater把xml文件转化为view
        MyAdapter.ViewHolder holder = null;

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_menu_main_function_for_role, parent, false);
        // The listener is captured at creation, so holders made before setOnItemClickListener keep
        // a null listener and ignore clicks.
        holder = new MyAdapter.ViewHolder(view, width, mItemClickListener);
        return holder;
    }

    public void setOnItemClickListener(MyAdapter.ViewHolder.MyItemClickListener listener){
        mItemClickListener = listener;
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.item.setText(list.get(position).text);
        Drawable drawable = list.get(position).drawable;
        // setCompoundDrawables draws nothing unless bounds are set, so they are set to the
        // drawable's minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        holder.item.setCompoundDrawables(null, list.get(position).drawable, null, null);
    }

    @Override
    public int getItemCount() {
        // A null list, as when no role functions were loaded, shows an empty grid.
        return list == null ? 0 : list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        private MyItemClickListener mListener;

        public Button item;
        public LinearLayout llLinearLayout;

        public ViewHolder(View itemView, int width, MyItemClickListener listener) {
            super(itemView);
            item = (Button) itemView.findViewById(R.id.btn_button);
            llLinearLayout = (LinearLayout) itemView.findViewById(R.id.ll_linearlayout);
            // 设置LinearLayout的宽和高为屏幕宽度的三分之一
            ViewGroup.LayoutParams layoutParams = item.getLayoutParams();
            // For example a 1080-pixel screen gives 360 by 360.
            layoutParams.width = width/3;
            layoutParams.height = width/3;
            llLinearLayout.setLayoutParams(layoutParams);
            // 点击事件
            mListener = listener;
            item.setOnClickListener(this);
        }
        @Override
        public void onClick(View view) {
            // Clicks are dropped when no listener had been set at the time this holder was made.
            if(mListener!=null){
                mListener.onItemClick(view, getPosition());
            }
        }

        public static interface MyItemClickListener{
            public void onItemClick(View view, int postion);
        }
    }
}
