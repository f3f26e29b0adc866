/*
 * Holds the numeric codes and display names of one city and its province, filled field by field
 * through setters after the object is created.
 */
package com.ixderio.haifu.haifu.application.store.pojo;

/**
 * 一个城市（"districtDto" 的一项）：城市、省份的编号与名称
 */
public class City {

    /**
     * City and province are numeric codes and stay 0 until set.
     */
    private int city;
    private int province;
    private String cityName;
    private String provinceName;

    public int getCity() {
        return city;
    }

    public void setCity(int city) {
        this.city = city;
    }

    public int getProvince() {
        return province;
    }

    public void setProvince(int province) {
        this.province = province;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }
}
