// Stand-in for the app's backend (cannot be had here): a login account — merchant owner (type 0),
// store manager 店长 (type 1) or clerk 店员 (type 2); employees are accounts too.
package backend;

public class Account {
    public int id;
    public int merchantId;
    /** 0 for the merchant owner */
    public int storeId;
    public int type;
    public String username;
    public String password;
    public String realname;
    public String mobilePhone;
    /** 0 男, 1 女 */
    public int sex;
    public String portraitUrl;
    /** 0 enabled, 1 disabled */
    public int enable;
    public int editUsernameCount;
    public long createTime;
}
