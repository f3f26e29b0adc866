/*
 * Groups one province's id and name with the cities under it.
 */
package com.ixderio.haifu.haifu.application.store.pojo;

import java.util.ArrayList;

/**
 * 一个省份及其下属城市（地址选择用）
 */
public class ProvinceBean {

    private int id;
    private String name;
    /**
     * Starts empty and is never replaced, so callers add cities to the list returned by getCities.
     */
    private ArrayList<City> cities = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<City> getCities() {
        return cities;
    }
}
