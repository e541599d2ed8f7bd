/*
 * Holds one tutorial video's id, name, video URL, thumbnail and its view and like counts. Only the
 * two counts have setters, so they can change locally while the other fields keep what the JSON
 * gave.
 */
package cn.renrevik.easyencryption.bean;

/**
 * One video tutorial; JSON keys = field names.
 */
public class TutorialInfo {
    private int id;
    private String videotutorName;
    private String videotutorUrl;
    private String videotutorThumbnail;
    private int videotutorWatchs;//浏览次数
    private int videotutorClicks;//点赞数

    public int getId() {
        return id;
    }

    public String getVideotutorName() {
        return videotutorName;
    }

    public String getVideotutorUrl() {
        return videotutorUrl;
    }

    public String getVideotutorThumbnail() {
        return videotutorThumbnail;
    }

    public int getVideotutorWatchs() {
        return videotutorWatchs;
    }

    /**
     * This stores the value given as is and doesn't add one, so the caller passes the new total,
     * e.g. 41 after 40 views.
     */
    public void setVideotutorWatchs(int videotutorWatchs) {
        this.videotutorWatchs = videotutorWatchs;
    }

    public int getVideotutorClicks() {
        return videotutorClicks;
    }

    /**
     * Likewise this replaces the like count rather than incrementing it.
     */
    public void setVideotutorClicks(int videotutorClicks) {
        this.videotutorClicks = videotutorClicks;
    }
}
