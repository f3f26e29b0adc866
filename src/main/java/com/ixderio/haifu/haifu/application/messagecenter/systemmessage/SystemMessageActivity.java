package com.ixderio.haifu.haifu.application.messagecenter.systemmessage;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.messagecenter.service.MessageCenterService;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.LoadingUtil;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.ArrayList;

import qiu.niorgai.StatusBarCompat;

public class SystemMessageActivity extends AppCompatActivity {
	private PullToRefreshListView refreshMyListView;
	private LinearLayout linearLoadFail;
	private LinearLayout ltLoadRefresh;
	private ImageView iwLoadFail;
	private TextView tvLoadFail;
	private ListView refreshableView;
	private ImageView loadingImageView;// 正在加载图片
	private boolean booleanFirstClickListView = true;
	private SysMessageAdapter adapter;
	private Context context;

	private int role;
	private String token;
	private Integer pageNO = 1;
	/**
	 * Whatever the message code, the loading view and pull refresh are closed after it is handled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				setData(msg);
				break;
			case 3:
				String err = (String) msg.obj;
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				if (pageNO > 1) {
					pageNO--;
				}
				// A null error text shows nothing, though the refresh still completes.
				if (err != null) {
					ConstraintUtils.showMessageCenter(context, err);
					linearLoadFail.setVisibility(View.VISIBLE);
					tvLoadFail.setText(err);
					refreshMyListView.setVisibility(View.VISIBLE);
				}
				break;
			case 6:
				ConstraintUtils.showMessageCenter(context, "暂无数据");
				refreshMyListView.setVisibility(View.VISIBLE);
				break;
			}
			// Cleared after each reply, so the next plain getData shows the loading view again.
			isDrageRefresh = false;
			loadingHide();
			refreshMyListView.onRefreshComplete(); // 刷新完成
		}
	};
	private boolean isPullToRefresh;
	/**
	 * 列表是否是拖拽刷新 false 不是 true是
	 */
	private boolean isDrageRefresh = false;
	private ArrayList newItems = new ArrayList();
	private ArrayList messageList = new ArrayList();

	private void setData(Message msg) {
		Object obj = msg.obj;
		// The list here is the service's shared list; its items are copied into messageList at
		// once, before the next request clears it.
		newItems = (ArrayList) obj;
		if (newItems.size() > 0) {
			// A pull-down refresh replaces the list and makes a new adapter; otherwise the page is
			// appended.
			if (isPullToRefresh) {
				messageList.clear();
				messageList.addAll(newItems);
				isPullToRefresh = false;
				adapter = new SysMessageAdapter(context, messageList);
				refreshableView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else {
				messageList.addAll(newItems);
				// The adapter is made and set on the first page that brings items, even when an
				// earlier load failed; later pages only notify it, so the list keeps its place.
				if (adapter == null) {
					adapter = new SysMessageAdapter(context, messageList);
					refreshableView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();

			}
		} else {
			// An empty page posted as what 2 means no more items, and a pull-up gives its page
			// back; code 6 covers a totalCount of zero.
			if (pageNO > 1) {
				pageNO--;
			}
			ConstraintUtils.showMessageCenter(context, "加载到最后一条");
		}
		linearLoadFail.setVisibility(View.INVISIBLE);
		refreshMyListView.setVisibility(View.VISIBLE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_message);
		MyApplication.getInstance().addActivity(this);
		initView();
	}

	private void initView() {
		context = this;
		Toolbar actionBar = (Toolbar) findViewById(R.id.toolbar_back_w);
		StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.themeColor));
		TextView titleMessage = (TextView) findViewById(R.id.toolbar_title);
		titleMessage.setText(getResources().getString(R.string.xitongxiaoxi));

		if (actionBar != null) {
			setSupportActionBar(actionBar);
			actionBar.setNavigationOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		}
		refreshMyListView = (PullToRefreshListView) findViewById(R.id.lw_qrcodelist);

		refreshMyListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshableView = refreshMyListView.getRefreshableView();

		ltLoadRefresh = (LinearLayout) findViewById(R.id.lt_load_refresh);
		linearLoadFail = (LinearLayout) findViewById(R.id.lt_loadfail);
		tvLoadFail = (TextView) findViewById(R.id.tw_loadfail);
		iwLoadFail = (ImageView) findViewById(R.id.iw_loadfail);
		loadingImageView = (ImageView) findViewById(R.id.iv_loading);
		setFrefreshView();
		getData();
	}

	/**
	 * Token and role are read again on each load, so a new login is used at once; role -1 is the
	 * default when none is stored.
	 */
	private void getData() {
		if (!isDrageRefresh) {
			loadingShow();
		}
		token = MyInfoUtils.getInstance(this).getMySharedPreferences()
				.getString("token", "");
		role = MyInfoUtils.getInstance(this).getMySharedPreferences()
				.getInt("type", -1);
		// A new service object per request, so each request has its own shared list.
		MessageCenterService messageCenterService = new MessageCenterService(
				handler, token, role, this);
		messageCenterService.getsystemNotice(pageNO.toString());
	}

	private void setFrefreshView() {
		refreshMyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts at page 1 and sets isPullToRefresh so setData replaces the
				// list.
				pageNO = 1;
				isDrageRefresh = true;
				isPullToRefresh = true;
				getData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				isPullToRefresh = false;
				isDrageRefresh = true;
				// pageNO is raised before the request; the handler lowers it again if the page
				// fails or comes back empty, so the next pull-up asks for the same page.
				pageNO++;
				getData();
			}
		});
		// The list stays hidden until the first reply; setData, the error branch and code 6 show it
		// again.
		loadingShow();
		linearLoadFail.setVisibility(View.INVISIBLE);
		refreshMyListView.setVisibility(View.INVISIBLE);
	}

	/**
	 * 显示加载中.
	 */
	public void loadingShow() {
		LoadingUtil.loadingShow(context, loadingImageView);
		ltLoadRefresh.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载中.
	 */
	public void loadingHide() {
		ltLoadRefresh.setVisibility(View.GONE);
	}

}
