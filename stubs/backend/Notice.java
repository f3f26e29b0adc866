// Stand-in for the app's backend (cannot be had here): a system notice.
package backend;

public class Notice {
    public int id;
    public String title;
    /** HTML */
    public String content;
    public long releaseTime;
}
