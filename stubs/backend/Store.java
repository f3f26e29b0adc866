// Stand-in for the app's backend (cannot be had here): a store of a merchant.
package backend;

public class Store {
    public int id;
    public int merchantId;
    public String storeNo;
    public String storeName;
    public String mobilePhone;
    public int province;
    public int city;
    public String address;
    public String goodsDescription;
    public String storeLogo;
    public int enable;
    public int qrcodeId;
}
