/*
 * One page of NewEmployee entries, plus TotalCount paging figures for that page.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

import java.util.ArrayList;

public class NewEmployeeBean {
    public TotalCount page;
    public ArrayList<NewEmployee> userSearchDto;
}
