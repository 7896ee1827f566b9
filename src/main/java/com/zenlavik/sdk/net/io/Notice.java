/*
 * Plain holder for one announcement; BulletinBoardView lists it by title and shows its title, time
 * and content on tap.
 */
package com.zenlavik.sdk.net.io;

/**
 * 公告
 */
public class Notice {
    private String title;
    private String content;
    /**
     * Kept as text; BulletinBoardView formats it for display through TextExtUtils.toReadableTime.
     */
    private String time;

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
