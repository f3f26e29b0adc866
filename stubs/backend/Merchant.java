// Stand-in for the app's backend (cannot be had here): a merchant.
package backend;

public class Merchant {
    public int id;
    public String name;
}
