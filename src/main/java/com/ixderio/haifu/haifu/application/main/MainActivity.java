/*
 * Hosts the app's three bottom tabs after login, with one container that swaps between a home
 * view, an order list and a personal menu. onCreate reads the saved login type and token, opens
 * the login screen when no type is stored, picks up any tab fragments the system restored by tag,
 * and then clicks the first tab. Each tab click builds one fragment transaction that hides every
 * existing tab and then shows the chosen one, or adds it if it is new. Results from started
 * activities either record a newly picked store or, on RESULT_OK, pass the payment answer's extras
 * to the server through CardPayService.
 */
package com.ixderio.haifu.haifu.application.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.MyApplication;
import com.ixderio.haifu.haifu.application.login.LoginActivity;
import com.ixderio.haifu.haifu.application.main.index.CardPayService;
import com.ixderio.haifu.haifu.application.main.index.MainIndexFragment;
import com.ixderio.haifu.haifu.application.main.my.MenuMyFragment;
import com.ixderio.haifu.haifu.application.main.orderlist.OrderFragment;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import qiu.niorgai.StatusBarCompat;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, read from the "type" preference in onCreate and passed to the home and order tabs as
     * their "role" argument; -1 means no saved login.
     */
    private static int role;//身份
    /**
     * Public and static, so the chosen store id outlives a single instance; it stays -1 until a
     * result with code 1001 arrives, and is also -1 when that result has no storeId extra.
     */
    public static int storeId = -1;
    /**
     * Shared flag for the double-press exit; it is true only during the 2 s after a first back
     * press.
     */
    private static Boolean isExit = false;
    private Context context;
    private MyInfoUtils myInfoUtils;
    private SharedPreferences mySharedPreferences;
    /**
     * Tab fragments, null until their tab is first opened or until they are restored under the
     * tags "fg1", "fg2" and "fg3".
     */
    private Fragment fg1, fg2, fg3;
    private String storeName;
    private FrameLayout ly_content;
    private FragmentTransaction fragmentTransaction;
    private TextView txt_main, txt_tongji, txt_my;
    private Button mainBtn;
    private Button tongJiBtn;
    private Button myBtn;
    private String token;
    private Button storeBtn;
    /**
     * Result code that marks a store pick; it is checked before the switch below, which has no
     * case for it.
     */
    private final Integer RESULT_CODE= 1001  ;
    private static final int REQUEST_CODE_SCAN = 0x0000;
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";

    /**
     * Receives CardPayService's replies on the main thread, what 14 for success and 13 for
     * failure; the body reads the code but acts on neither.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what=msg.what;
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A store pick writes the name to both store labels, and the second label may be absent
        // from the layout, hence its null check. The name and id are then committed to preferences
        // as storeNameSelect and storeIdSelect.
        if (resultCode == RESULT_CODE) {
            storeName=data.getStringExtra("storeName");
            TextView textView = (TextView)this.findViewById(R.id.storeId);
            textView.setText(storeName);

            TextView tvStorename = (TextView) this.findViewById(R.id.tv_storename);
            if (tvStorename != null) tvStorename.setText(storeName);

            storeId=data.getIntExtra("storeId",-1);
            myInfoUtils.getInstance(this).getEditor().putString("storeNameSelect",storeName).commit();
            myInfoUtils.getInstance(this).getEditor().putInt("storeIdSelect",storeId).commit();
        }
        // RESULT_OK is -1 and RESULT_CANCELED is 0. Only RESULT_OK with extras leads to a server
        // update; the -2 and cancel cases only read the reason.
        switch (resultCode) {
            case -2:
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    String reason = bundle.getString("reason");
                }
                break;
            case Activity.RESULT_OK:
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    String reason = bundle.getString("reason");
                    updateOrder(bundle);
                }
                break;
            case Activity.RESULT_CANCELED:
                if (data != null && data.getExtras() != null) {
                    Bundle bundle = data.getExtras();
                    String reason = bundle.getString("reason");
                }
                break;
        }
    }

    /**
     * Hands the Lakala app's answer, every extra as a string, to the server, which marks paid the
     * order named by its order_no.
     */
    private void updateOrder(Bundle bundle){
        // Each value becomes text through String.valueOf, so the number 100 becomes "100" and a
        // null extra becomes "null".
        HashMap<String, String> hashMap = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            hashMap.put(key, String.valueOf(bundle.get(key)));
        }
        // The request runs asynchronously, and its reply comes back to the handler field, not to
        // this method.
        new CardPayService(handler,token).updateOrderNumber(hashMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
        this.setContentView(R.layout.activity_main);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.themeColor));
        MyApplication.getInstance().addMActivity(this);
        context=this;
        //加载MyInfoUtils 单例

        myInfoUtils=MyInfoUtils.getInstance(this);
        mySharedPreferences=myInfoUtils.getMySharedPreferences();
        // "type" defaults to -1 and the token to the text "null" when nothing was saved.
        role=mySharedPreferences.getInt("type",-1);
        token=mySharedPreferences.getString("token","null");
        // No stored login type means no session, so the login screen is started and this activity
        // is finished.
        if (role==-1){
            //回到登陆页面
            startActivity(new Intent(this, LoginActivity.class));
            this.finish();
        }
        // After a rotation or a process restore the fragment manager has put back the tabs already
        // made; they are taken up again rather than added twice.
        fg1 = getSupportFragmentManager().findFragmentByTag("fg1");
        fg2 = getSupportFragmentManager().findFragmentByTag("fg2");
        fg3 = getSupportFragmentManager().findFragmentByTag("fg3");
        //加载Views
        bindViews();
        //默认选择的首页选项卡
        txt_main.performClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes to the double-press check; the method returns false for every key, back
        // included.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click();      //调用双击退出函数
        }
        return false;
    }

    /**
     * 双击退出函数
     */
    private void exitBy2Click() {
        // Example: a first press at 0 s sets the flag and shows the toast; a second press at 1.5 s
        // finishes the activity and ends the process with System.exit(0). A press at 2.5 s finds
        // the flag already reset by the timer and starts over.
        if (!isExit) {
            isExit = true; // 准备退出
            Toast toast = Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            // The Timer runs its task on its own background thread, not on the main thread.
            Timer tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 2秒后取消退出状态
        } else {
            finish();
            System.exit(0);
        }
    }
    /**
     * Finds the three tab labels and makes this activity their click listener; it must run before
     * the first performClick in onCreate, which relies on that listener.
     */
    private void bindViews() {
        txt_main = (TextView) findViewById(R.id.txt_main);
        txt_tongji = (TextView) findViewById(R.id.txt_tongji);
        txt_my = (TextView) findViewById(R.id.txt_my);

        txt_main.setOnClickListener(this);
        txt_tongji.setOnClickListener(this);
        txt_my.setOnClickListener(this);
    }
    //重置所有TextView的选中状态
    private void setSlected() {
        txt_main.setSelected(false);
        txt_tongji.setSelected(false);
        txt_my.setSelected(false);
    }

    /**
     * Tabs are created lazily, so any of the three may still be null here and is then skipped.
     */
    private void hideAllFragment(FragmentTransaction fragemtTransaction) {
        //判断fragment是否为空，不为空则隐藏
        if (fg1 != null) {
            fragemtTransaction.hide(fg1);

        }
        if (fg2 != null) {
            fragemtTransaction.hide(fg2);

        }
        if (fg3 != null) {
            fragemtTransaction.hide(fg3);
        }

    }

    @Override
    public void onClick(View view) {
        //开启Fragment事务
        fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Hiding every tab first leaves at most one visible once the transaction commits.
        hideAllFragment(fragmentTransaction);
        // Clears all three selected states before the clicked label is marked.
        setSlected();
        switch (view.getId()) {
            case R.id.txt_main:
                //第一个Tab被点击，变成点击状态
                txt_main.setSelected(true);

                // The fragment is added under the same tag that onCreate looks up, so a restored
                // fragment is reused instead of being added a second time.
                if (fg1 == null) {
                    Bundle bundle=new Bundle();
                    bundle.putInt("role",role);
                    fg1=new MainIndexFragment();
                    fg1.setArguments(bundle);
                    fragmentTransaction.add(R.id.ly_content, fg1, "fg1");
                } else {
                    fragmentTransaction.show(fg1);
                }

                break;
            case R.id.txt_tongji:
                //第二个tab被点击，变成点击状态
                txt_tongji.setSelected(true);

                // The order tab gets role, token and, if a store was picked earlier, storeName in
                // its arguments. A store picked after this tab was built does not reach these
                // arguments.
                if (fg2 == null) {

                    fg2 = new OrderFragment();
                    Bundle bundle=new Bundle();
                    bundle.putString("str", "你好，我做的统计页");
                    bundle.putInt("role",role);
                    bundle.putString("token", token);
                    if (storeName!=null)
                        bundle.putString("storeName", storeName);
                    fg2.setArguments(bundle);
                    fragmentTransaction.add(R.id.ly_content, fg2, "fg2");
                } else {
                    fragmentTransaction.show(fg2);
                }

                break;
            case R.id.txt_my:
                //第三个被点击 ， 变成点击状态
                txt_my.setSelected(true);

                // The personal tab gets only a text argument, with no role or token.
                if (fg3 == null) {
                    fg3 = new MenuMyFragment();
                    Bundle bundle=new Bundle();
                    bundle.putString("str", "你好，我做的我的页");

                    fg3.setArguments(bundle);
                    fragmentTransaction.add(R.id.ly_content, fg3, "fg3");
                } else {

                    fragmentTransaction.show(fg3);
                }

                break;
        }

        //提交事务
        fragmentTransaction.commit();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
