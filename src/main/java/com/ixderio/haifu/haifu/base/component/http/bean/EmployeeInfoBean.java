/*
 * Wraps a single EmployeeInfo under the field userInfoDto.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class EmployeeInfoBean {
    public EmployeeInfo userInfoDto;
}
