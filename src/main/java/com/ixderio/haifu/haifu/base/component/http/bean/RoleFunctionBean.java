/*
 * Pairs a function code string with its display name.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class RoleFunctionBean {
    public String code;
    public String name;
}
