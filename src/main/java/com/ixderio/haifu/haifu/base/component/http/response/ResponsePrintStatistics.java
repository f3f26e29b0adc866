/*
 * Plain holder of print statistics: an overall count and amount, a refund count and amount, and a
 * count and amount for each payment channel, with start and end times. Unlike the other response
 * classes it does not extend BaseResponse, so it carries no success or error fields.
 */
package com.ixderio.haifu.haifu.base.component.http.response;

public class ResponsePrintStatistics{

        public double aliAmount;
        public int aliNumber;
        public double amount;
        public long endTime;
        public int number;
        public double refundAmount;
        public int refundNumber;
        public long startTime;
        public double wxAmount;
        public int wxNumber;


    @Override
    public String toString() {
        // wxAmount is the only value wrapped in single quotes in this output.
        return "ResponsePrintStatistics{" +
                "aliAmount=" + aliAmount +
                ", aliNumber=" + aliNumber +
                ", amount=" + amount +
                ", endTime=" + endTime +
                ", number=" + number +
                ", refundAmount=" + refundAmount +
                ", refundNumber=" + refundNumber +
                ", startTime=" + startTime +
                ", wxAmount='" + wxAmount + '\'' +
                ", wxNumber=" + wxNumber +
                '}';
    }
}
