/*
 * Carries a list of DataBean as BaseModel's type argument; each notice is only an id and a title
 * string, with no time or body.
 */
package com.gallanix.licai.entry;

import java.util.List;

/**
 * Notices shown in the home page marquee.
 */
public class PlatformNoticeHomePageModel extends BaseModel<List<PlatformNoticeHomePageModel.DataBean>> {

    public static class DataBean {
        private String id;
        private String title;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
