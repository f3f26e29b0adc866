// Stand-in for the app's backend (cannot be had here): a fixed pay QR code of a store.
package backend;

public class QrCode {
    public int id;
    public int merchantId;
    public int storeId;
    public int storeUserId;
    public String qrcodeName;
    /** null = 非固定金额 */
    public Double amount;
    public String description;
    public int enable;
}
