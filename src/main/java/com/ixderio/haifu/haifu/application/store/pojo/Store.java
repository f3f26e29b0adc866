/*
 * Holds one store's record as plain mutable properties, each read and written through its own
 * getter and setter with no checks or defaults, so every field starts as null and accepts any
 * value, including null. The store list screen receives its service results as lists of these and
 * reads the id to open a store's detail page.
 */
package com.ixderio.haifu.haifu.application.store.pojo;

public class Store {

	/**
	 * Boxed, so a store can carry a null id; the list screen turns it into a string for the detail
	 * page's extra, which needs it non-null.
	 */
	private Integer id;
	private String storeName;
	private String mobilePhone;
	/**
	 * The list screen filters on this value under the name enable, with 0 under its enabled label,
	 * 1 under its disabled label and -1 for all stores.
	 */
	private Integer enable;
	private String storeNo;
	private String storeLogo;
	private String goodsDescription;
	private String qrcodeName;
	private String qrcodeUrl;
	private Integer templateStyle;
	private String logoUrl;
	private Integer employees;
	private Integer qrcodeId;
	/**
	 * Kept as text rather than a date type, so no parsing or format check happens here.
	 */
	private String createTime;
	/**
	 * Holds the City object itself; the getter returns that same reference, so changes made
	 * through it are seen by this store.
	 */
	private City cityaddress;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public String getMobilePhone() {
		return mobilePhone;
	}

	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}

	public Integer getEnable() {
		return enable;
	}

	public void setEnable(Integer enable) {
		this.enable = enable;
	}

	public String getStoreNo() {
		return storeNo;
	}

	public void setStoreNo(String storeNo) {
		this.storeNo = storeNo;
	}

	public String getStoreLogo() {
		return storeLogo;
	}

	public void setStoreLogo(String storeLogo) {
		this.storeLogo = storeLogo;
	}

	public String getGoodsDescription() {
		return goodsDescription;
	}

	public void setGoodsDescription(String goodsDescription) {
		this.goodsDescription = goodsDescription;
	}

	public String getQrcodeName() {
		return qrcodeName;
	}

	public void setQrcodeName(String qrcodeName) {
		this.qrcodeName = qrcodeName;
	}

	public String getQrcodeUrl() {
		return qrcodeUrl;
	}

	public void setQrcodeUrl(String qrcodeUrl) {
		this.qrcodeUrl = qrcodeUrl;
	}

	public Integer getTemplateStyle() {
		return templateStyle;
	}

	public void setTemplateStyle(Integer templateStyle) {
		this.templateStyle = templateStyle;
	}


	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public Integer getEmployees() {
		return employees;
	}

	public void setEmployees(Integer employees) {
		this.employees = employees;
	}

	public Integer getQrcodeId() {
		return qrcodeId;
	}

	public void setQrcodeId(Integer qrcodeId) {
		this.qrcodeId = qrcodeId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public City getCityaddress() {
		return cityaddress;
	}

	public void setCityaddress(City cityaddress) {
		this.cityaddress = cityaddress;
	}
}
