/*
 * Data holder for one order notice. It stores the pay time as a long, numeric status and
 * payment-type codes, the transaction order number, the amount as a double and an optional note.
 * It has only plain getters and setters with no checks.
 */
package com.ixderio.haifu.haifu.application.messagecenter.ordermessage;

/**
 * 一条订单消息（"noticeDto" 的一项）
 */
public class OrderMessage {

    private long payTime;
    /**
     * 0 退款成功, 1 收款成功
     */
    private int status;
    /**
     * 0 微信, 1 支付宝
     */
    private int type;
    private String txOrderNumber;
    private double amount;
    private String note;

    public long getPayTime() {
        return payTime;
    }

    public void setPayTime(long payTime) {
        this.payTime = payTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTxOrderNumber() {
        return txOrderNumber;
    }

    public void setTxOrderNumber(String txOrderNumber) {
        this.txOrderNumber = txOrderNumber;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
