/*
 * Plain data holder for one QR code row, with a private field and a matching getter and setter per
 * property and no logic of its own. QRCodeAdapterslide reads it to fill a list row and reads its
 * id when that row's menu is clicked.
 */
package com.ixderio.haifu.haifu.application.qrcode.qrcodelist;

public class QRCode {
    /**
     * 二维码ID
     */
    private Integer id;
    /**
     * 二维码归属店铺的ID
     */
    private String qrcodeStoreId;

    /**
     * 员工实名
     */
    private String realname;

    /**
     * 二维码url
     */
    private String qrcodeUrl;

    /**
     * 二维码名称
     */
    private String qrcodeName;

    /**
     * 二维码金额
     */
    private float amount;

    /**
     * 二维码状态
     */
    private int enable;

    /**
     * 二维码模板样式
     */
    private int templateStyle;

    /**
     * 商户logo的url
     */
    private String logoUrl;
    /**
     * 店铺名
     */
    private String storeName;

    public String getQrcodeStoreId() {
        return qrcodeStoreId;
    }

    public void setQrcodeStoreId(String qrcodeStoreId) {
        this.qrcodeStoreId = qrcodeStoreId;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getQrcodeUrl() {
        return qrcodeUrl;
    }

    public void setQrcodeUrl(String qrcodeUrl) {
        this.qrcodeUrl = qrcodeUrl;
    }

    public String getQrcodeName() {
        return qrcodeName;
    }

    public void setQrcodeName(String qrcodeName) {
        this.qrcodeName = qrcodeName;
    }

    /**
     * In the swipe list an amount of exactly 0 is shown as a non-fixed amount; any other value is
     * printed after the amount label, so 12.5 appears as 金额：12.5.
     */
    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * The list adapter treats 0 as the enabled state, with a white row and a disable menu; every
     * other value gets the greyed row and the enable menu.
     */
    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public int getTemplateStyle() {
        return templateStyle;
    }

    public void setTemplateStyle(int templateStyle) {
        this.templateStyle = templateStyle;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }


    /**
     * Unboxes the Integer field, so calling this before setId has stored a non-null value throws
     * NullPointerException.
     */
    public int getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }
}
