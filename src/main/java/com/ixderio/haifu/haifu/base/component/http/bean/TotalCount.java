/*
 * Paging figures: entries per page, the current page number and the overall total count. toString
 * prints all three.
 */
package com.ixderio.haifu.haifu.base.component.http.bean;

public class TotalCount {
    public int everyPageCount;
    public int pageNO;
    public int totalCount;

    @Override
    public String toString() {
        return "TotalCount{" +
                "everyPageCount=" + everyPageCount +
                ", pageNO=" + pageNO +
                ", totalCount=" + totalCount +
                '}';
    }
}
