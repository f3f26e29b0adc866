/*
 * Data holder for one system notice: a long time, a title and a text body, with plain getters and
 * setters and no checks.
 */
package com.ixderio.haifu.haifu.application.messagecenter.systemmessage;

/**
 * 一条系统公告（"systemNoticeDto" 的一项：releaseTime, title, content）
 */
public class SystemMessage {

    private long time;
    private String title;
    private String contentText;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContentText() {
        return contentText;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }
}
