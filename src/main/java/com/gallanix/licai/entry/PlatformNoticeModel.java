/*
 * Describes one page of notices: DataBean holds a list of DatasBean entries and a hasNext flag,
 * and each entry has an id, a title and a startTime, all strings.
 */
package com.gallanix.licai.entry;

import java.util.List;

/**
 * One page of platform notices.
 */
public class PlatformNoticeModel extends BaseModel<PlatformNoticeModel.DataBean> {

    public static class DataBean {
        private List<DatasBean> datas;
        /**
         * A primitive that defaults to false, so a page whose flag is never set reads as the last
         * page.
         */
        private boolean hasNext;

        public List<DatasBean> getDatas() {
            return datas;
        }

        public void setDatas(List<DatasBean> datas) {
            this.datas = datas;
        }

        public boolean isHasNext() {
            return hasNext;
        }

        public void setHasNext(boolean hasNext) {
            this.hasNext = hasNext;
        }

        public static class DatasBean {
            private String id;
            private String title;
            /**
             * Kept as raw text; nothing here parses or checks its format.
             */
            private String startTime;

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

            public String getStartTime() {
                return startTime;
            }

            public void setStartTime(String startTime) {
                this.startTime = startTime;
            }
        }
    }
}
