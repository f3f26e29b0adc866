// Stand-in for the app's backend (cannot be had here): a payment order.
package backend;

public class Order {
    public int id;
    public String orderNumber;
    public int merchantId;
    public int storeId;
    /** account that collected */
    public int userId;
    public double amount;
    public double refundAmount;
    public double discountAmount;
    /** 0 待支付, 1 支付成功, 2 撤销, 3 已退款, 4 失败, 5 部分退款, 6 关闭 */
    public int status;
    /** pay type: 0 WeChat, 1 Alipay, 2 bank card */
    public int type;
    public long payTime;
    public long refundTime;
    public String note;
    /** channel: 1 收银台, 2/3 移动端, 4 收银API, 5 二维码, 6 拉卡拉pos */
    public int terminal;
    public int qrcodeId;
}
