package com.gallanix.licai.entry;

/**
 * What a web page asks to share: link, title, description, image and whether the page
 * wants to hear back once the share is done.
 */
public class ShareBean {
    private String link;
    private String title;
    private String desc;
    private String imgUrl;
    private boolean shareRequestBackState;

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isShareRequestBackState() {
        return shareRequestBackState;
    }

    public void setShareRequestBackState(boolean shareRequestBackState) {
        this.shareRequestBackState = shareRequestBackState;
    }

    /**
     * Nothing to share without a link.
     */
    public boolean isEmpty() {
        return link == null || link.length() == 0;
    }
}
