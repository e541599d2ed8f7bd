/*
 * Carries one comment's text, the commenter's name and phone, and the time, each with a getter and
 * setter. comMeg has no setter and starts as false, so a list built only through the setters puts
 * every row in the same layout.
 */
package cn.renrevik.easyencryption.bean;

/**
 * One comment on a video tutorial. comMeg picks the row layout.
 */
public class CommentInfo {
    private String commentContent;
    private String name;
    /**
     * The time is kept as a string exactly as given; nothing here parses or orders it.
     */
    private String time;
    private String accountTelephone;
    /**
     * This is false by default and is only read, through isComMeg.
     */
    private boolean comMeg;

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getAccountTelephone() {
        return accountTelephone;
    }

    public void setAccountTelephone(String accountTelephone) {
        this.accountTelephone = accountTelephone;
    }

    public boolean isComMeg() {
        return comMeg;
    }
}
