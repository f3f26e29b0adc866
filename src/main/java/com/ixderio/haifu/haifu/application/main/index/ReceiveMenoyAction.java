/*
 * Drives a popup numeric keypad that builds an amount in an EditText, adds entries together with
 * the "+" and "=" keys, and passes a positive amount to one of three collection paths: a QR code
 * screen, a scanning screen, or a card payment. Digit keys go through addNumber and then
 * addNumberCode, which shows new text only when it matches a strict amount pattern;
 * caculaterMethod adds the current entry to a running Double total. The fields nowInput,
 * inputCountN, editTextStatus and methodStatus are shared across key presses and decide whether
 * the next digit continues the entry or starts a new one. On the card path, CardPayService reports
 * back through the handler, and message 14 starts payForLakaLa. setSound must run before any
 * keypad press, because openOrCloseSound plays through sp.
 */
package com.ixderio.haifu.haifu.application.main.index;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixderio.haifu.haifu.R;
import com.ixderio.haifu.haifu.application.pay.PayCode;
import com.ixderio.haifu.haifu.base.component.utils.ConstraintUtils;
import com.ixderio.haifu.haifu.base.component.utils.MyInfoUtils;
import com.ixderio.haifu.haifu.base.component.zbar.ReceiveMoneyScanActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReceiveMenoyAction implements View.OnClickListener {
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final String DECODED_BITMAP_KEY = "codedBitmap";
    private static final int REQUEST_CODE_SCAN = 0;
    // 金额：数字，可带小数点（框里直接输入的内容不经键盘的校验）
    private static final String AMOUNT = "\\d+(\\.\\d*)?|\\.\\d+";
    /**
     * A new instance is built on every card button tap, each one given the current handler and
     * token.
     */
    private CardPayService cardPayService;
    //声音
    private SoundPool sp;
    /**
     * Sound id returned by sp.load, and replayed on each keypad press.
     */
    private int music;

    private Activity activity;
    private EditText countMoney;
    private PopupWindow popupWindow;
    //存当前输入的数据
    private String nowInput = "";
    //存从键盘输入的数据--当作缓冲区
    private String nowInutBuffer = "";
    //存储计算的数量
    private String inputCount = "";
    //当前输入的数量N
    private Double nowInputN = 0.00;
    //键盘输入缓冲区--当作缓冲区
    private Double nowInutBufferN = 0.00;
    //存储算出的总和N
    private Double inputCountN = 0.00;

    //状态记录上一次操作键盘和输入框之间的状态
    private Boolean editTextStatus = true;
    //记录上一次输入的运算操作步骤
    private String methodStatus = "";

    SharedPreferences mySharedPreferences;
    //token
    private String token;
    //handler
    private Handler handler;
    /**
     * Kept in a field, not a local, because payForLakaLa reads it later when message 14 arrives,
     * as the amount of the card payment.
     */
    private String money;

    {
        mySharedPreferences = MyInfoUtils.getInstance(activity).getMySharedPreferences();
        // When no token is saved, the text "null" is used, and that value is passed on to PayCode
        // and CardPayService.
        token = mySharedPreferences.getString("token", "null");
        // A Handler built without a Looper argument uses the looper of the thread that creates
        // this object, so the cases below run on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Code 13 carries an error text to show, and code 14 carries the order number that
                // starts the card payment.
                switch (msg.what) {
                    case 13:
                        String errmsg = (String) msg.obj;
                        if (errmsg != null) {
                            ConstraintUtils.showMessageCenter(activity, errmsg);
                        }
                        break;
                    case 14:
                        String orderNumber = (String) msg.obj;
                        payForLakaLa(orderNumber);
                        break;
                }
            }

        };
    }


    public ReceiveMenoyAction(Activity activity, EditText countMoney, PopupWindow popupWindow) {
        this.activity = activity;
        this.countMoney = countMoney;
        this.popupWindow = popupWindow;

    }

    @Override
    public void onClick(View view) {
        // Each keypad key first changes the entry state and then plays the click; the three
        // payment buttons play no sound.
        switch (view.getId()) {
            //回退
            case R.id.btn_back:
                // Only the popup and the box are reset here; nowInput and inputCountN keep their
                // values.
                popupWindow.dismiss();
                countMoney.setText("");
                countMoney.clearFocus();
                break;
            case R.id.btn_1:
                addNumber("1");
                openOrCloseSound();
                break;
            case R.id.btn_2:
                addNumber("2");
                openOrCloseSound();
                break;
            case R.id.btn_3:
                addNumber("3");
                openOrCloseSound();
                break;
            case R.id.btn_del:
                numberDel();
                openOrCloseSound();
                break;
            case R.id.btn_4:
                addNumber("4");
                openOrCloseSound();
                break;
            case R.id.btn_5:
                addNumber("5");
                openOrCloseSound();
                break;
            case R.id.btn_6:
                addNumber("6");
                openOrCloseSound();
                break;
            case R.id.btn_clear:
                clearText();
                openOrCloseSound();
                break;
            case R.id.btn_7:
                addNumber("7");
                openOrCloseSound();
                break;
            case R.id.btn_8:
                addNumber("8");
                openOrCloseSound();
                break;
            case R.id.btn_9:
                addNumber("9");
                openOrCloseSound();
                break;
            case R.id.btn_add:
                caculaterMethod("+");
                openOrCloseSound();
                break;
            case R.id.btn_zero:
                addNumber("0");
                openOrCloseSound();
                break;
            case R.id.btn_dot:
                addNumber(".");
                openOrCloseSound();
                break;
            case R.id.btn_caculadt:
                caculaterMethod("=");
                openOrCloseSound();
                break;
            //生成二维码
            case R.id.get_Scan_Code:
                getScanCode();
                break;
            //二维码扫描收钱
            case R.id.scan_Money_Code:
                scanCodeAndReceiveMoney();
                break;
            //刷卡收款
            case R.id.card_Money_Code:
                cardPayService = new CardPayService(handler,token);
                // The amount must match AMOUNT and also be above zero: "0.00" passes the pattern
                // but parses to 0, so nothing happens, while "25.5" goes on to the order request.
                money = countMoney.getText().toString();
                // The regex in addNumberCode only checks keypad input. Text typed straight into
                // the box is parsed only when it is a number.
                if (money.matches(AMOUNT)){
                    Float enMoney= Float.parseFloat(money);
                    if (enMoney>0){
                        popupWindow.dismiss();
                        countMoney.setText("");
                        countMoney.clearFocus();
                        // The box is cleared only after money has been saved, so the later payment
                        // still has the amount.
                        cardPayService.creatOrderNumber(money);
                    }

                }
                break;
        }
    }

    /**
     * 二维码生成
     */
    private void getScanCode() {
        //获取总金额
        String countMoneyText = countMoney.getText().toString();
        //对输入框内容进行判别
        if (countMoneyText.matches(AMOUNT)) {
            // Even "0" matches AMOUNT, so this check blocks zero amounts from opening the QR
            // screen.
            if (Float.parseFloat(countMoneyText) > 0) {
                //进行页面跳转到二维码显示界面
                Intent intent = new Intent(activity, PayCode.class);
                //设置传递数据信息
                intent.putExtra("countMoney",countMoneyText);
                // The token is passed along with the amount, so the next screen can make its own
                // request.
                intent.putExtra("token",token);
                //启动Activity
                activity.startActivity(intent);
                //销毁弹窗清空输入框内容并使输入框失去焦点
                popupWindow.dismiss();
                countMoney.setText("");
                countMoney.clearFocus();
            }
        }
    }

    /**
     * 运算按钮（加号和等号）
     */
    private void caculaterMethod(String operator) {
        //数据转换工具--浮点型计算
        DecimalFormat df = new DecimalFormat("#.##");


        //判断是什么运算通过判断字符
        if ("+".equals(operator)) {
            //存储此时计算状态
            methodStatus = "+";
            //即操作键盘时
            if (nowInput.length() > 0) {
                //当前输入的内容转换成数字
                nowInputN = Double.parseDouble(nowInput);
                //存储的输入总的的内容
                inputCountN = inputCountN + nowInputN;
                //重新转换成字符串显示
                inputCount = df.format(inputCountN);
                // Example: pressing 5, then +, gives a total of 5 and shows "5", and clears
                // nowInput; typing 3 next starts a new entry, because editTextStatus is now false.
                countMoney.setText(inputCount);
                //如果是操作输入框时例如按+按钮后再输入数据再按下+号则按之前输入框的内容加数据运算
            } else if (!editTextStatus) {
                //将当前输入框的值取出计算同时记录进现在输入总额里面
                String numStr = countMoney.getText().toString();
                // If the box is empty, the earlier total is kept.
                if (!"".equals(numStr)) {
                    inputCountN = Double.parseDouble(numStr);
                }
            }
            //将显示文本清空
            nowInput = "";
            //等号运算
        } else if ("=".equals(operator)) {
            //即操作键盘时
            if (nowInput.length() > 0) {
                //当前输入的内容转换成数字
                nowInputN = Double.parseDouble(nowInput);
                //存储的输入总的的内容
                inputCountN = inputCountN + nowInputN;
                //重新转换成字符串显示
                inputCount = df.format(inputCountN);
                // Continuing the example: pressing = after 3 gives 5 + 3 = 8 and shows "8". If =
                // is pressed with no new entry, the display does not change.
                countMoney.setText(inputCount);
            }
            //将显示文本清空
            methodStatus = "=";
            nowInput = "";
        }

        //将输入框和键盘分离防止重复设置值
        editTextStatus = false;
    }


    /**
     * 删除按钮
     */
    private void numberDel() {
        // While an entry is being typed, the last character is removed; after + or =, the whole
        // display and the total are cleared instead.
        if (editTextStatus) {
            if (nowInput.length() > 0) {
                //删除最后一位
                nowInutBuffer = nowInput.substring(0, nowInput.length() - 1);
                nowInput = nowInutBuffer;
                countMoney.setText(nowInutBuffer);
            }
            //如果用户操作的EditText则直接清空数据
        } else {
            nowInput = "";
            nowInutBuffer = nowInput;
            countMoney.setText(nowInutBuffer);
            inputCountN = 0.00;
        }
    }

    /**
     * 清空按钮
     */
    private void clearText() {
        nowInput = "";
        nowInutBuffer = nowInput;
        inputCount = nowInput;
        countMoney.setText(nowInput);
        inputCountN = 0.00;
        inputCount = "";
        // This returns the keypad to its starting state, so the next digit appends to an empty
        // entry and is not checked against methodStatus.
        editTextStatus = true;
    }


    /**
     * 数字按钮
     */
    private void addNumber(String num) {
        //如果操作的是输入框
        if (editTextStatus) {
            //此时操作键盘数据==输入框数据
            nowInutBuffer = nowInput;
            //添加并判断数字
            addNumberCode(num);
            //如果操作的是键盘
        } else {
            //文本置空
            nowInput = "";
            //设置焦点到输入框
            editTextStatus = true;
            //将输入框的内容置空
            nowInutBuffer = nowInput;
            //点击了等号同时输入数据则重新计算总和
            if (!"+".equals(methodStatus) && "=".equals(methodStatus)) {
                // The condition holds only when methodStatus is "="; typing after = starts a new
                // sum, while typing after + keeps the total for the next addition.
                inputCountN = 0.00;
            }
            //添加并判断数字
            addNumberCode(num);
        }
    }

    /**
     * 输入框数据到判断框数据并判断
     */
    private void addNumberCode(String num) {
        // The candidate is the accepted entry plus one character. If it is rejected, nowInput
        // keeps the last valid text, and the next press rebuilds the candidate from nowInput.
        nowInutBuffer = nowInutBuffer + num;
        //判断当前输入值是否为合法数据
        Pattern p = Pattern.compile("((^[1-9][0-9]{0,4})(\\.[0-9]{0,2})?$)|(^0(\\.((0[1-9]?)|([1-9][0-9]?))?)?$)");
        Matcher m = p.matcher(nowInutBuffer);
        boolean b = m.matches();
        //符合所需格式再赋值到当前输入框
        if (b) {
            nowInput = nowInutBuffer;
            countMoney.setText(nowInutBuffer);
        }
    }


    /**
     * 扫码收钱界面
     */
    public void scanCodeAndReceiveMoney() {
        //跳转到二维码扫描
        Intent intent = new Intent(activity, ReceiveMoneyScanActivity.class);
        String money = countMoney.getText().toString();
        // This uses the same two checks as the card and QR paths: the text must match the pattern
        // and be above zero.
        if (money.matches(AMOUNT)){
            float enMoney = Float.parseFloat(money);
            if (enMoney>0){
                // The box is cleared first, and the local money variable keeps the amount for the
                // intent extra.
                popupWindow.dismiss();
                countMoney.setText("");
                countMoney.clearFocus();
                //设置传递数据信息
                intent.putExtra("money",money);
                //启动Activity
                activity.startActivity(intent);
            }
        }
    }

    /**
     * 启动拉卡拉进行付款
     */
    public void payForLakaLa(String orderNumber) {
        try {
            // An explicit package and activity name make sure only that payment app's main menu
            // receives the request; every bundle field is sent as a string.
            ComponentName componet = new ComponentName(
                    "com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent payIntent = new Intent();
            payIntent.setComponent(componet);

            //进行消息传递
            Bundle payBundle = new Bundle();
            //消息类型
            payBundle.putString("msg_tp", "0200");
            //支付方式
            payBundle.putString("pay_tp", "0");
            //交易类型
            payBundle.putString("proc_tp", "00");
            //处理码
            payBundle.putString("proc_cd", "000000");
            //金额
            payBundle.putString("amt", money);
            //商户订单号
            payBundle.putString("order_no", orderNumber);
            payBundle.putString("appid", "YOUR_APP_ID");
            //时间戳
            payBundle.putString("time_stamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            //订单描述信息
            payBundle.putString("order_info", "订单商品明细单价等 但是发生x");
            //将回调参数添加到 payIntent中
            payIntent.putExtras(payBundle);
            //启动拉卡拉主程序
             activity.startActivityForResult(payIntent, 1);
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }
    }

    /**
     * 退款：orderNumber 的订单退 amount 元
     */
    public void backForLakaLa(String orderNumber, String amount) {
        try {
            // The bundle is the same as the payment one except for the processing code and the
            // added print_info. The amount comes from the parameter, not from the money field, and
            // request code 1 is shared with payForLakaLa.
            ComponentName componet = new ComponentName(
                    "com.lkl.cloudpos.payment",
                    "com.lkl.cloudpos.payment.activity.MainMenuActivity");
            Intent payIntent = new Intent();
            payIntent.setComponent(componet);

            //进行消息传递
            Bundle payBundle = new Bundle();
            //消息类型
            payBundle.putString("msg_tp", "0200");
            //支付方式
            payBundle.putString("pay_tp", "0");
            //交易类型
            payBundle.putString("proc_tp", "00");
            //处理码--退货
            payBundle.putString("proc_cd", "200000");
            //金额
            payBundle.putString("amt", amount);
            //退货订单号
             payBundle.putString("order_no", orderNumber);
            payBundle.putString("appid", "YOUR_APP_ID");
            //时间戳
            payBundle.putString("time_stamp", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
            //订单描述信息
            payBundle.putString("order_info", "订单商品明细单价等 但是发生x");
           // Only the refund request adds this field.
           payBundle.putString("print_info", "订单商品明细单价等 但是发生x");
            //将回调参数添加到 payIntent中
            payIntent.putExtras(payBundle);
             //启动拉卡拉主程序
             activity.startActivityForResult(payIntent, 1);
        } catch (ActivityNotFoundException e) {
        } catch (Exception e) {
        }
    }

    /**
     * 设置声音
     */
    public void setSound() {
        //最大存储音频数量
        sp = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        //此音频为测试音
        music = sp.load(activity, R.raw.test, 1);
    }

    /**
     * 根据是否需要播放声音播放
     */
    private void openOrCloseSound() {
        //获取声音设置配置事件
        boolean soundOpen = MyInfoUtils.getInstance(activity).getMySharedPreferences().getBoolean("SoundStatus", true);
        // The SoundStatus preference is read on every key press and defaults to true, so the click
        // plays until sound is turned off.
        if (soundOpen) {
            // Plays at full volume on both channels, with priority 0, no loop and normal rate.
            sp.play(music, 1, 1, 0, 0, 1);
        }
    }

}
