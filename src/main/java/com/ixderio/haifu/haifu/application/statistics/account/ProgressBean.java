/*
 * Holds one statistics row: store name, total amount and count.
 */
package com.ixderio.haifu.haifu.application.statistics.account;

public class ProgressBean {
    public String name;
    public double amount;
    public int count;
}
