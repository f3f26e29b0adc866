/*
 * Data holder for one redemption entry: a creation time kept as a long, a title and a discount
 * number, exposed only through plain getters and setters with no checks.
 */
package com.ixderio.haifu.haifu.application.card.maincard;

/**
 * 一条核销记录（"cancelListDto" 的一项）
 */
public class Card {

    private long createTime;
    private String title;
    private String discountNumber;

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDiscountNumber() {
        return discountNumber;
    }

    public void setDiscountNumber(String discountNumber) {
        this.discountNumber = discountNumber;
    }
}
