/*
 * Builds the merchant home screen: a grid of function tiles chosen from the role function list
 * stored in preferences, a store name header that behaves differently by role, and an amount field
 * that opens a custom numeric keypad popup. onCreateView reads the stored list, sorts it and fills
 * showList before it inflates the layout. onActivityCreated then finds views through the host
 * activity and hands showList to MyAdapter, so the list must be built first. A tile click maps the
 * tile label to an activity to start, and every keypad click goes to one ReceiveMenoyAction that
 * writes into the amount field.
 */
package com.ixderio.haifu.haifu.application.main.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.card.maincard.MainCardActivity;
import com.ixderio.haifu.haifu.application.employeemanager.employeemanagerlist.EmployeeManagerActivity;
import com.ixderio.haifu.haifu.application.qrcode.qrcodelist.QRCodeListActivity;
import com.ixderio.haifu.haifu.application.statistics.statistics.StatisticsActivity;
import com.ixderio.haifu.haifu.application.store.SelectStoreActivity;
import com.ixderio.haifu.haifu.application.store.storelist.StoreListActivity;
import com.ixderio.haifu.haifu.base.component.http.bean.RoleFunctionBean;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.component.zbar.BackScanActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import qiu.niorgai.StatusBarCompat;

public class MainIndexFragment extends Fragment {


	/**
	 * Role from the fragment arguments; 0 makes the store name a store picker, while 1 and any
	 * other value, including the -1 default when the argument is missing, show the saved store
	 * name instead.
	 */
	private int role;
	private Activity activity;
	
	/**
	 * 收款金额
	 */
	private EditText countMoney;
	/**
	 * 收款金额说明
	 */
	private TextView getMoneyMsgTxt;
	/**
	 * 门店名称
	 */
	private TextView storedBtn;
	/**
	 * 订单统计
	 */
	private Button orderCountBtn;
	/**
	 * 卡券核销
	 */
	private Button cardVoucherBtn;
	/**
	 * 门店管理
	 */
	private Button storeManagerBtn;
	/**
	 * 二维码管理
	 */
	private Button qrCodeManagerBtn;
	/**
	 * 员工管理
	 */
	private Button employeeManagerBtn;
	/**
	 * 扫码退款
	 */
	private Button codeScanBtn;
	/**
	 * 主页标题
	 */
	private LinearLayout pageHeadL;

	private MyInfoUtils myInfoUtils;
	private SharedPreferences mySharedPreferences;
	/**
	 * Request code for the store picker started from the store name view.
	 */
	private final Integer RESULT_CODE = 1001;
	/**
	 * Set by onHiddenChanged so that onResume recolors the status bar only while this fragment is
	 * shown.
	 */
	private boolean isFragmentHidden = false;

	/**
	 * 屏幕的宽度
	 */
	private int screenWidth;
	/**
	 * 屏幕的高度
	 */
	private int screenHeight;
	/**
	 * 显示的列表
	 */
	private ArrayList<FunctionBean> showList = null;

	/**
	 * RecyclerView
	 */
	private RecyclerView rvRecyclerView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 获取主页的role
		role = getArguments().getInt("role", -1);
		// 获取屏幕的宽度和高度
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels, passed to MyAdapter to size each tile at a third of it.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		// 获取所有的rolelist，然后根据list显示功能
		try {
			MyInfoUtils myInfoUtils = MyInfoUtils.getInstance(getActivity());
			// 从sp中拿出角色列表
			List<RoleFunctionBean> list = myInfoUtils.getDataList("RoleFunctionBean", getActivity(), RoleFunctionBean.class);
			// Copy into a LinkedList, which the ordering below sorts in place.
			LinkedList<RoleFunctionBean> sortedList = new LinkedList<>();
			// 把list转化为LinkedList
			for(int i = 0, j = list.size(); i < j; i++){
				sortedList.add(list.get(i));
			}

			// 做排序
			// A stable sort by name fragment: 统计 first, then 门店管理, 员工管理, 二维码管理 and 扫码退款,
			// whichever of them the list has; the other entries follow in the order they came.
			Collections.sort(sortedList, new Comparator<RoleFunctionBean>() {
				@Override
				public int compare(RoleFunctionBean a, RoleFunctionBean b) {
					// Lower rank sorts earlier; ranks lie in 0..5, so the subtraction cannot
					// overflow.
					return rank(a.name) - rank(b.name);
				}

				// Returns the index of the first fragment in the array that the name contains, or
				// 5 when none matches; for example a name holding both 员工管理 and 统计 ranks 0.
				private int rank(String name) {
					String[] order = {"统计", "门店管理", "员工管理", "二维码管理", "扫码退款"};
					for (int r = 0; r < order.length; r++) {
						// contains throws on a null stored name; the catch in onCreateView then
						// runs before showList is created, so it stays null and the grid shows no
						// tiles.
						if (name.contains(order[r])) return r;
					}
					return order.length;
				}
			});
			// 处理不显示的东西
			if(sortedList != null && sortedList.size() > 0){
				// Created only when the stored list has entries; otherwise showList stays null and
				// MyAdapter reports zero items.
				showList = new ArrayList<>();
				// The bound is list.size(), which equals sortedList.size() because sorting keeps
				// every entry. One role name can add several tiles if it contains more than one
				// fragment.
				for (int i = 0; i < list.size(); i++) {
					RoleFunctionBean bean = sortedList.get(i);
					String name = bean.name;
					addBeanToShowList(name, showList);
				}
			}
		} catch (Exception e) {
			// 出现异常，不显示功能，不改变整个布局
			e.printStackTrace();
		}
		// 显示功能
		return showFunctionForRole(inflater, container);
	}

	/**
	 * Appends one tile for each fragment found in the name, in the fixed order below, so within
	 * one name 统计 always comes before 卡券; a name that matches none adds nothing.
	 */
	private void addBeanToShowList(String name, ArrayList<FunctionBean> showList){
		// 检测有没有统计
		isContainName("统计", name, showList);
		// 检测有没有门店管理
		isContainName("门店管理", name, showList);
		// 检测有没有员工管理
		isContainName("员工管理", name, showList);
		// 检测有没有二维码管理
		isContainName("二维码管理", name, showList);
		// 检测有没有扫码退款
		isContainName("扫码退款", name, showList);
		// 检测有没有卡券
		isContainName("卡券", name, showList);
	}

	/**
	 * Adds a tile labelled text, with its icon, when name contains text, and returns nothing.
	 */
	private void isContainName(String text, String name, ArrayList<FunctionBean> showList){
		if (name.contains(text)){
			// 如果text是卡券
			if (text.equals("卡券")){
				// The label is widened to 卡券核销 because getRoleDrawable and the click handler
				// compare against the full label; e.g. a role name 卡券 yields a tile labelled 卡券核销.
				text = "卡券核销";
			}
			FunctionBean bean = new FunctionBean();
			bean.text = text;
			Drawable drawable = getRoleDrawable(text);
			bean.drawable = drawable;
			showList.add(bean);
		}
	}

	/**
	 * 获取生成角色的图片，根据name
	 *
	 * @param name
	 * @return
	 */
	private Drawable getRoleDrawable(String name){
		// Stays null for any label not listed below; every label isContainName produces is listed,
		// so each tile gets an icon.
		Drawable drawable = null;
		if (name.equals("统计")){
			drawable = getResources().getDrawable(R.mipmap.btn_statistical);
		}
		if (name.equals("门店管理")){
			drawable = getResources().getDrawable(R.mipmap.btn_store_management);
		}
		if (name.equals("员工管理")){
			drawable = getResources().getDrawable(R.mipmap.btn_staff_management);
		}
		if (name.equals("二维码管理")){
			drawable = getResources().getDrawable(R.mipmap.qrcode_manager);
		}
		if (name.equals("扫码退款")){
			drawable = getResources().getDrawable(R.mipmap.btn_sweep_the_code_a_refund);
		}
		if (name.equals("卡券核销")){
			drawable = getResources().getDrawable(R.mipmap.icon_card_voucher_cancel_after_verification);
		}
		return drawable;
	}

	/**
	 * 根据角色显示功能
	 * @param inflater
	 * @param container
	 */
	private View showFunctionForRole(LayoutInflater inflater, ViewGroup container){
		View view = null;
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_menu_main_function_for_role, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		myInfoUtils = MyInfoUtils.getInstance(activity);
		mySharedPreferences = myInfoUtils.getMySharedPreferences();
		// Defaults to an empty string when no store name has been saved; only roles other than 0
		// display it.
		String storeName = mySharedPreferences.getString("storeName", "");
		// Views are found through the activity rather than the fragment's own view, so this must
		// run after onCreateView has returned the inflated layout.
		initListener(storeName);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!isFragmentHidden){
			StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.themeColor));
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isFragmentHidden = hidden;
		// Reapplies the theme color each time the fragment becomes visible again.
		if (!hidden){
			StatusBarCompat.setStatusBarColor(getActivity(), getResources().getColor(R.color.themeColor));
		}
	}

    private void initListener(String storeName) {

		// Kept in the field so the focus listener below can pass it to newPopWindow.
		activity = getActivity();
		
		//菜单更多
		storedBtn = (TextView) activity.findViewById(R.id.storeId);
		orderCountBtn = (Button) activity.findViewById(R.id.orderCount);
		cardVoucherBtn = (Button) activity.findViewById(R.id.bn_card_voucher);

		countMoney = (EditText) activity.findViewById(R.id.countMoney);
		getMoneyMsgTxt = (TextView) activity.findViewById(R.id.getMoneyMsg);
		
		pageHeadL = (LinearLayout) activity.findViewById(R.id.pageHead);

		// 获取recyclerview
		rvRecyclerView = (RecyclerView) activity.findViewById(R.id.rv_recycler_view);
		// Three columns, matching the width/3 tile size that MyAdapter computes.
		GridLayoutManager layout = new GridLayoutManager(getActivity(), 3);
		rvRecyclerView.setLayoutManager(layout);
		// showList is passed by reference, and it may be null here when no role functions were
		// loaded.
		MyAdapter adapter = new MyAdapter(getActivity(), showList, screenWidth);
		rvRecyclerView.setAdapter(adapter);
		adapter.setOnItemClickListener(new MyAdapter.ViewHolder.MyItemClickListener() {
			@Override
			public void onItemClick(View view, int postion) {
				// The label, not the position, chooses the target, so the tile order does not
				// change navigation; a label that matches no branch does nothing.
				String text = showList.get(postion).text;
				// 如果postion是“统计”点击
				if (text.equals("统计")){
					startActivity(new Intent(getActivity(), StatisticsActivity.class));
				}
				// 如果postion是“门店管理”点击
				if (text.equals("门店管理")){
					startActivity(new Intent(getActivity(), StoreListActivity.class));
				}
				// 如果postion是“员工管理”点击
				if (text.equals("员工管理")){
					startActivity(new Intent(getActivity(), EmployeeManagerActivity.class));
				}
				// 如果postion是“二维码管理”点击
				if (text.equals("二维码管理")){
					startActivity(new Intent(getActivity(), QRCodeListActivity.class));
				}
				// 如果postion是“扫码退款”点击
				if (text.equals("扫码退款")){
					startActivity(new Intent(getActivity(), BackScanActivity.class));
				}
				// 如果position是“卡券”点击
				if (text.equals("卡券核销")){
					startActivity(new Intent(getActivity(), MainCardActivity.class));
				}
			}
		});

		//隐藏接收款输入框的键盘
        countMoney.setInputType(InputType.TYPE_NULL);
        // TYPE_NULL above keeps the system keyboard from opening on focus, and this call hides one
        // that is already shown, which leaves input to the custom keypad.
        InputMethodManager   imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
        imm.hideSoftInputFromWindow(countMoney.getWindowToken(),0); //强制隐藏键盘  

	 	countMoney.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            	EditText editText = ((EditText) v);

            	if (!hasFocus) {//失去焦点

            		// Restores the hint that the focus-gain branch saved in the tag; it relies on
            		// that branch having run first, since the tag is otherwise unset.
            		String txt = editText.getTag().toString();
            		editText.setHint(txt);

            		getMoneyMsgTxt.setTextColor(getResources().getColor(R.color.get_money));
            		countMoney.setTextColor(getResources().getColor(R.color.get_money));

            	}else{//获得焦点

            		// Moves the hint into the tag and clears it, so the field looks empty while
            		// white text is entered through the keypad.
            		String txt = editText.getHint().toString();
                	editText.setTag(txt);

            		editText.setHint("");
            		getMoneyMsgTxt.setTextColor(Color.WHITE);
            		countMoney.setTextColor(Color.WHITE);

            		// 弹出自定义数字键盘
            		newPopWindow(activity);
            	}
            }
		});


		if(role == 0){
			SharedPreferences mysp = MyInfoUtils.getInstance(getActivity()).getMySharedPreferences();
			// Store chosen earlier in the picker; null means none has been picked, which shows
			// 全部门店.
			String storeNameSelect = mysp.getString("storeNameSelect", null);
			int storeIdSelect = mysp.getInt("storeIdSelect", -1);
			//门店管理
			storeManagerBtn = (Button) activity.findViewById(R.id.btn_storemanage);
			//二维码管理
			qrCodeManagerBtn = (Button) activity.findViewById(R.id.qrCodeManager);
			//员工管理
			employeeManagerBtn = (Button) activity.findViewById(R.id.employeeManager);
			//扫码退款
			codeScanBtn = (Button) activity.findViewById(R.id.codeScan);
			//门店名称
			if(storeNameSelect != null){
				storedBtn.setText(storeNameSelect);
			}else{
				storedBtn.setText("全部门店");
			}
			storedBtn.setOnClickListener(new View.OnClickListener() {  
	            @Override  
	            public void onClick(View v) 
	            {  
	            	Intent intent =new Intent(activity,SelectStoreActivity.class);
	            	// The result comes back to this fragment under RESULT_CODE, 1001.
	            	startActivityForResult(intent, RESULT_CODE);
	            }
	        });

		}else if(role == 1){
			mySharedPreferences.getString("merchantName", "未知");

			//门店名称
			storedBtn.setCompoundDrawables(null, null, null, null);
			storedBtn.setText(storeName);
			//员工管理
			employeeManagerBtn = (Button) activity.findViewById(R.id.employeeManager);
			//二维码管理
			qrCodeManagerBtn = (Button) activity.findViewById(R.id.qrCodeManager);
			//扫码退款
			codeScanBtn = (Button) activity.findViewById(R.id.codeScan);
		}else{

			//门店名称
			storedBtn.setCompoundDrawables(null, null, null, null);
			storedBtn.setText(storeName);

		}
       
    }

	/**
	 * 获取接受金额EditText
	 */
	public EditText getInputCountMoney() {
    	// Returns null until onActivityCreated has run initListener.
    	return countMoney;
    }

    private void newPopWindow(Activity activity) {

	    View vkey = activity.getLayoutInflater().inflate(R.layout.key_layout, null);

	    LinearLayout linearout1 =(LinearLayout)vkey.findViewById(R.id.lt_keylineheight);
	    LinearLayout linearout2 =(LinearLayout)vkey.findViewById(R.id.lt_keylineheight2);
	    LinearLayout linearout3 =(LinearLayout)vkey.findViewById(R.id.lt_keylineheight3);
	    LinearLayout linearout4 =(LinearLayout)vkey.findViewById(R.id.lt_keylineheight4);
	    LinearLayout linearout5 =(LinearLayout)vkey.findViewById(R.id.lt_keylineheight5);

	    DisplayMetrics dm = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
	    int screenWidth = dm.widthPixels;
	    // Only screens wider than 450 and narrower than 600 pixels get fixed 85-pixel key rows;
	    // for example a 480-pixel width sets all five rows to 85, while 720 keeps the layout's own
	    // heights.
	    if (screenWidth > 450 && screenWidth < 600 ) {
	        ViewGroup.LayoutParams param1 = linearout1.getLayoutParams();
	        param1.height = 85;
	        linearout1.setLayoutParams(param1);
	        ViewGroup.LayoutParams param2 = linearout2.getLayoutParams();
	        param2.height = 85;
	        linearout2.setLayoutParams(param2);
	        ViewGroup.LayoutParams param3 = linearout3.getLayoutParams();
	        param3.height = 85;
	        linearout3.setLayoutParams(param3);
	        ViewGroup.LayoutParams param4 = linearout4.getLayoutParams();
	        param4.height = 85;
	        linearout4.setLayoutParams(param4);
	        ViewGroup.LayoutParams param5 = linearout5.getLayoutParams();
	        param5.height = 85;
	        linearout5.setLayoutParams(param5);
	    }
		// 设置软键盘的大小，如果软键盘不受想要的效果，看看这里 吧
		PopupWindow popupWindow = new PopupWindow(vkey, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT) {
			@Override
			public void showAsDropDown(View anchor) {
				// On API 24 and later the height becomes the display height minus the anchor's
				// bottom edge on screen, so the keypad fills the space under the header; e.g. a
				// 1920-pixel display with the header ending at 200 gives 1720.
				if (Build.VERSION.SDK_INT >= 24) {
					Rect rect = new Rect();
					anchor.getGlobalVisibleRect(rect);
					int h = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
					setHeight(h);
				}
				super.showAsDropDown(anchor);
			}
		};

        popupWindow.setOutsideTouchable(false);
        // Not focusable, so the popup does not take focus from the amount field while keys are
        // tapped.
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
	    popupWindow.setAnimationStyle(R.style.popup_window_bottombar);
		// 显示在标题栏下方
	  	popupWindow.showAsDropDown(pageHeadL);


	  	// Wires the keys after the popup is shown; they all share one handler tied to this popup
	  	// and to countMoney.
	  	setKeyBtn(activity,vkey,popupWindow);

    }


	private void setKeyBtn(Activity activity,View vkey,PopupWindow popupWindow) {

		// One handler serves every key, the popup background and the collapse arrow, so any
		// per-key behavior is decided inside it from the clicked view.
		ReceiveMenoyAction receiveMenoyAction = new ReceiveMenoyAction(activity,countMoney,popupWindow);
        receiveMenoyAction.setSound();

		Button btn1 = (Button) vkey.findViewById(R.id.btn_1);
		Button btn2 = (Button) vkey.findViewById(R.id.btn_2);
		Button btn3 = (Button) vkey.findViewById(R.id.btn_3);
		Button btn4 = (Button) vkey.findViewById(R.id.btn_4);
		Button btn5 = (Button) vkey.findViewById(R.id.btn_5);
		Button btn6 = (Button) vkey.findViewById(R.id.btn_6);
		Button btn7 = (Button) vkey.findViewById(R.id.btn_7);
		Button btn8 = (Button) vkey.findViewById(R.id.btn_8);
		Button btn9 = (Button) vkey.findViewById(R.id.btn_9);
		Button btnZero = (Button) vkey.findViewById(R.id.btn_zero);
		Button btnDot = (Button) vkey.findViewById(R.id.btn_dot);
		Button btnClear = (Button) vkey.findViewById(R.id.btn_clear);
		Button btnDel = (Button) vkey.findViewById(R.id.btn_del);
		Button btnAdd = (Button) vkey.findViewById(R.id.btn_add);
		Button btnCaculate = (Button) vkey.findViewById(R.id.btn_caculadt);
		Button generateScanCode = (Button) vkey.findViewById(R.id.get_Scan_Code);
		Button scanMoneyCode = (Button) vkey.findViewById(R.id.scan_Money_Code);
		Button cardMoney = (Button) vkey.findViewById(R.id.card_Money_Code);
		String DEV =Build.MANUFACTURER;
		// The card payment key is shown only when the manufacturer string equals this exact
		// literal; the match is case-sensitive, and calling equals on the literal avoids a null
		// receiver.
		if("Centerm".equals(DEV)){
			cardMoney.setVisibility(View.VISIBLE);
		}else{
			cardMoney.setVisibility(View.GONE);
		}

		ImageView btnXiaLa = (ImageView) vkey.findViewById(R.id.btn_back);
		vkey.setOnClickListener(receiveMenoyAction);

		btn1.setOnClickListener(receiveMenoyAction);
		btn2.setOnClickListener(receiveMenoyAction);
		btn3.setOnClickListener(receiveMenoyAction);
		btn4.setOnClickListener(receiveMenoyAction);
		btn5.setOnClickListener(receiveMenoyAction);
		btn6.setOnClickListener(receiveMenoyAction);
		btn7.setOnClickListener(receiveMenoyAction);
		btn8.setOnClickListener(receiveMenoyAction);
		btn9.setOnClickListener(receiveMenoyAction);
		btnZero.setOnClickListener(receiveMenoyAction);

		btnDot.setOnClickListener(receiveMenoyAction);
		btnClear.setOnClickListener(receiveMenoyAction);
		btnDel.setOnClickListener(receiveMenoyAction);
		btnAdd.setOnClickListener(receiveMenoyAction);
		btnCaculate.setOnClickListener(receiveMenoyAction);

		generateScanCode.setOnClickListener(receiveMenoyAction);

		cardMoney.setOnClickListener(receiveMenoyAction);

		scanMoneyCode.setOnClickListener(receiveMenoyAction);
		btnXiaLa.setOnClickListener(receiveMenoyAction);
	}

	public void scanCode() {
		String countMoneyString = countMoney.getText().toString();
	}
}
