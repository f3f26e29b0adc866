/*
 * Drives the two popup dialogs of an order detail screen, one for editing the order note and one
 * for requesting a refund, and turns their button presses into calls on OrderDetailServices.
 * onClick is the single listener for the entry buttons and for the buttons and input fields inside
 * the popups. An entry button inflates a layout into the shared popupWindow field. OK reads the
 * inputs, picks the endpoint that matches the configured URL and closes the window. The bEdit and
 * bBack flags stop a popup from being opened again within two seconds, or until it is closed.
 * Every click and every touch on an input ends in setMargin, which moves the dialog panel up while
 * an input is in use and back down otherwise.
 */
package com.ixderio.haifu.haifu.application.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.InternetUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;

import java.text.DecimalFormat;

/**
 * One instance serves one screen. Only the second constructor sets handler, which is where the
 * refund request posts its result.
 */
public class OrderDetailAction implements View.OnClickListener {
    private Button editBtn, editCancel, editOk, backBtn, backMoneyCancel, backMoneyOk, btnAll;
    private RelativeLayout.LayoutParams rtE,rtB;
    private PopupWindow popupWindow;
    private RelativeLayout rtEdit,rtBack;
    private String orderNumber, urlEdit, urlBackMoney, orderAmountText;
    private EditText editContext, moneyNumber, password;
    private TextView orderStatus, orderMsg, canBackAll;
    private Handler handler;

    private Intent intent;
    private Context context;
    /**
     * These gates are false from the moment a popup is opened until two seconds later, or until
     * closePopupWindow runs, whichever comes first.
     */
    private Boolean bEdit = true;
    private Boolean bBack = true;
    /**
     * Attached only to the note field. It warns on each edit while the text is longer than 20
     * characters but does not shorten the text.
     */
    TextWatcher watcher = new TextWatcher() {
        private Toast toast;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // 超过20字时提示
            if (s.length() > 20) {
                // Created on the first overflow and reused by every later warning.
                if (toast == null) {
                    toast = Toast.makeText(context, "超出最大输入字数限制", Toast.LENGTH_SHORT);
                }
                toast.show();
            }
        }
    };
    private OrderDetailServices orderDetailServices;
    TextView returnMoney;
    /**
     * Raw text of the refund amount, captured when OK is pressed and before it is parsed;
     * getBackMoney returns it.
     */
    private String backMoneyNumber;
    /**
     * Sent as orderId with both note and refund requests; it stays 0 until setOrderId is called.
     */
    private long orderid;

    public void setOrderAmountText(String orderAmountText) {
        this.orderAmountText = orderAmountText;
    }

    public void setOrderId(long orderId) {
        this.orderid = orderId;
    }

    public String getBackMoney() {
        return backMoneyNumber;
    }

    /**
     * 申请修改备注
     *
     * @param editBtn           入口按钮
     * @param urlEdit           修改备注地址
     */
    public OrderDetailAction(Context context, TextView orderStatus, Button editBtn, String urlEdit, Intent intent, TextView orderMsg, OrderDetailServices orderDetailServices, TextView returnMoney) {
        // Sets no handler or order amount, since only the refund path reads those.
        this.editBtn = editBtn;
        this.urlEdit = urlEdit;
        this.context = context;
        this.orderStatus = orderStatus;
        this.intent = intent;
        this.orderMsg = orderMsg;
        this.orderDetailServices = orderDetailServices;
        this.returnMoney = returnMoney;
    }

    /**
     * 申请退款
     *
     * @param backBtn           入口按钮
     * @param urlBackMoney      接口地址
     */
    public OrderDetailAction(Context context, TextView orderStatus, Button backBtn, Button editBtn, String urlBackMoney, String urlEdit, Intent intent, TextView orderMsg, Handler handler, String orderAmountText, OrderDetailServices orderDetailServices, TextView returnMoney) {
        this.editBtn = editBtn;
        this.orderStatus = orderStatus;
        this.urlEdit = urlEdit;
        this.backBtn = backBtn;
        this.urlBackMoney = urlBackMoney;
        this.context = context;
        this.intent = intent;
        this.orderMsg = orderMsg;
        this.handler = handler;
        this.orderAmountText = orderAmountText;
        this.orderDetailServices = orderDetailServices;
        this.returnMoney = returnMoney;
    }

    @Override
    public void onClick(View v) {
        // The cast requires context to be an OrderDetailActivity; any other Context throws
        // ClassCastException on the first click.
        final Activity activity = (OrderDetailActivity) context;
        switch (v.getId()) {
            case R.id.btn_edit:
                editOrderNotePop(activity);
                break;
            case R.id.btn_back:
                editBackMoneyPop(activity);
                break;
            case R.id.bn_backmoney:
                // Copies the refundable total shown in the popup into the amount field, keeping
                // only the text before the first 元. For "69.50" the split leaves "69.50"
                // unchanged.
                String allMoney = canBackAll.getText().toString().split("元")[0];
                moneyNumber.setText(allMoney);
                break;
            case R.id.bn_backmoneycancle:
                closePopupWindow();
                break;
            case R.id.bn_backmoneyok:
                // The request runs asynchronously and the window closes at once, so the result
                // reaches the screen only through handler messages.
                chooseRoleRefund(urlBackMoney, orderDetailServices);
                closePopupWindow();
                break;
            case R.id.bn_cancle:
                closePopupWindow();
                break;
            case R.id.bn_ok:
                chooseRoleNote(urlEdit, orderDetailServices);
                closePopupWindow();
                break;
        }
        // Runs after every case, the entry buttons included, so the panel's top margin matches the
        // view that was clicked.
        setMargin(v);

    }

    /**
     * 准备退款页
     */
    private void editBackMoneyPop(Activity activity) {
        // Opens the refund popup only while bBack is true. A background thread reopens the gate
        // after 2000 ms, so two taps within two seconds open a single window.
        if (bBack) {
            bBack = false;
            editBackMoney(activity);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        bBack = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 编辑备注
     */
    private void editOrderNotePop(Activity activity) {
        if (bEdit) {
            bEdit = false;
            editOrderNote(activity);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                        bEdit = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 选择退款角色
     */
    private void chooseRoleRefund(String urlBackMoney, OrderDetailServices orderDetailServices) {
        String urlBase = InternetUtils.getBaseUrl();
        String urlRefundOrder = urlBase + "/order/app/order-refund";
        String urlRefundStore = urlBase + "/order/app/store-order-refund";
        // getString returns null when no token has been stored.
        String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token", null);
        backMoneyNumber = moneyNumber.getText().toString();
        // An amount that is empty or not a number, for example "", "." or "1,5", is refused here.
        double refundNum;
        try {
            refundNum = Double.parseDouble(backMoneyNumber);
        } catch (NumberFormatException e) {
            ConstraintUtils.showMessageCenter(context, "退款失败");
            return;
        }
        String pwd = password.getText().toString();
        // Only the two refund endpoints are accepted. Any other urlBackMoney sends nothing, but
        // onClick still closes the window.
        if (urlRefundOrder.equals(urlBackMoney)) {
            orderDetailServices.getRefund(urlRefundOrder, orderid, refundNum, pwd, token, handler);
        } else if (urlRefundStore.equals(urlBackMoney)) {
            orderDetailServices.getRefund(urlRefundStore, orderid, refundNum, pwd, token, handler);
        }
    }

    /**
     * 权限选择
     */
    private void chooseRoleNote(String urlEdit, OrderDetailServices orderDetailServices) {
        String urlBase = InternetUtils.getBaseUrl();
        String urlEditNote = urlBase + "/order/app/edit-note";
        String urlStoreEditNote = urlBase + "/order/app/store-edit-note";
        String urlClerkEditNote = urlBase + "/order/app/clerk-edit-note";
        String token = MyInfoUtils.getInstance(context).getMySharedPreferences().getString("token", null);
        String note = editContext.getText().toString();
        // A note of 19 characters is sent; one of 20 or more only shows the limit message. The
        // watcher's warning starts at 21.
        if (note.length() < 20) {
            // Any urlEdit other than the three note endpoints sends no request.
            if (urlEditNote.equals(urlEdit)) {
                orderDetailServices.getOrderNote(urlEditNote, orderid, note, token);
            } else if (urlStoreEditNote.equals(urlEdit)) {
                orderDetailServices.getOrderNote(urlStoreEditNote, orderid, note, token);
            } else if (urlClerkEditNote.equals(urlEdit)) {
                orderDetailServices.getOrderNote(urlClerkEditNote, orderid, note, token);
            }
        } else {
            ConstraintUtils.showMessageCenter(context, "字数限制:20字");
        }
    }

    /**
     * Sets the panel's top margin to 150 px when an input of the open popup is the source, and to
     * 250 px for any other view. It adjusts whichever panels have been inflated so far, so once
     * both popups have been shown, both are adjusted.
     */
    private void setMargin(View v) {
        if (rtEdit != null) {
            rtE = (RelativeLayout.LayoutParams) rtEdit.getLayoutParams();
            if (v.getId() == R.id.et_content) {
                rtE.setMargins(20, 150, 20, 0);
            } else {
                rtE.setMargins(20, 250, 20, 0);
            }
        }
        if (rtBack != null) {
            rtB = (RelativeLayout.LayoutParams) rtBack.getLayoutParams();
            if (v.getId() == R.id.et_money || v.getId() == R.id.et_pwd) {
                rtB.setMargins(20, 150, 20, 0);
            } else {
                rtB.setMargins(20, 250, 20, 0);
            }
        }
    }

    /**
     * 关闭弹窗
     */
    private void closePopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Reopening the gates here lets the same popup be opened again right away instead of
        // waiting for the two-second thread.
        if (!bBack) {
            bBack = true;
        }
        if (!bEdit) {
            bEdit = true;
        }
    }

    /**
     * 编辑备注
     */
    private void editOrderNote(final Activity activity) {
        // Each call inflates a fresh layout and replaces popupWindow, so the fields always refer
        // to the most recent popup.
        View editView = activity.getLayoutInflater().inflate(R.layout.popupwindow_edit, null);
        rtEdit = (RelativeLayout) editView.findViewById(R.id.rt_editwindow);
        editCancel = (Button) editView.findViewById(R.id.bn_cancle);
        editOk = (Button) editView.findViewById(R.id.bn_ok);
        editContext = (EditText) editView.findViewById(R.id.et_content);
        editCancel.setOnClickListener(this);
        editOk.setOnClickListener(this);

        // A tap on the background lowers the panel back to 250 and hides the keyboard for the note
        // field.
        editView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (rtE != null) {
                      rtE.setMargins(20, 250, 20, 0);
                  }
                  //隐藏软键盘
                  InputMethodManager ims =
                          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                  ims.hideSoftInputFromWindow(editContext.getWindowToken(), 0);
              }
          }
        );
        // Routing clicks on the field through onClick lets setMargin raise the panel when the
        // field is tapped.
        editContext.setOnClickListener(this);
        editContext.addTextChangedListener(watcher);
        // The window is as large as its parent, so taps anywhere around the panel reach the
        // background listener above.
        popupWindow = new PopupWindow(editView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        popupWindowAnimation(editView);
    }

    /**
     * 退款界面
     */
    private void editBackMoney(final Activity activity) {
        // returnMoney must hold a plain number; non-numeric text throws NumberFormatException
        // before any popup is built.
        String returnedText = returnMoney.getText().toString();
        Float returned = Float.parseFloat(returnedText);

        View backView = activity.getLayoutInflater().inflate(R.layout.popupwindow_backmoney, null);
        backMoneyCancel = (Button) backView.findViewById(R.id.bn_backmoneycancle);
        backMoneyOk = (Button) backView.findViewById(R.id.bn_backmoneyok);
        btnAll = (Button) backView.findViewById(R.id.bn_backmoney);
        canBackAll = (TextView) backView.findViewById(R.id.tw_money);

        // The refundable balance is the order total minus that amount. For example,
        // orderAmountText "100.00" and returnMoney "30.5" give 69.5, which DecimalFormat("0.00")
        // shows as "69.50". orderAmountText must be set and numeric.
        returned = Float.parseFloat(orderAmountText) - returned;
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String pstr = decimalFormat.format(returned);
        canBackAll.setText(pstr);
        rtBack = (RelativeLayout) backView.findViewById(R.id.rt_backwindow);
        password = (EditText) backView.findViewById(R.id.et_pwd);
        moneyNumber = (EditText) backView.findViewById(R.id.et_money);
        // The touch listener returns false, so the field still gets focus and its click also
        // reaches onClick.
        setOnTouch(moneyNumber);
        backMoneyCancel.setOnClickListener(this);
        password.setOnClickListener(this);
        setOnTouch(password);
        moneyNumber.setOnClickListener(this);
        btnAll.setOnClickListener(this);
        backMoneyOk.setOnClickListener(this);
        //点击空白处复位窗口并隐藏软键盘
        backView.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  if (rtB != null) {
                      rtB.setMargins(20, 250, 20, 0);
                  }
                  InputMethodManager imm =
                          (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                  // Both fields are hidden from the keyboard because either of them may hold
                  // focus.
                  imm.hideSoftInputFromWindow(moneyNumber.getWindowToken(), 0);
                  imm.hideSoftInputFromWindow(password.getWindowToken(), 0);

              }
          }
        );
        popupWindow = new PopupWindow(backView, WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        popupWindowAnimation(backView);
    }

    /**
     * 动画属性
     */
    private void popupWindowAnimation(View editView) {
        // Must be called after popupWindow is assigned. Focusable lets the fields inside receive
        // keyboard input, and ADJUST_RESIZE resizes the window when the keyboard appears.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setTouchable(true);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setAnimationStyle(R.style.popupwindow_anim_style);
        popupWindow.showAtLocation(editView, Gravity.CENTER, 0, 0);
    }

    /**
     * 触摸editText，弹窗发生上移
     */
    private void setOnTouch(final EditText editText) {
        // Returning false leaves the event to the EditText, so the margin change is a side effect
        // and normal focus and cursor handling still happen.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setMargin(editText);
                return false;
            }
        });
    }
}
