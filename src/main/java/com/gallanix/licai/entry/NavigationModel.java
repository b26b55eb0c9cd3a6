/*
 * Describes the home navigation payload as a bean tree and passes it to BaseModel as its type
 * argument. DataBean holds three lists: banners, water items and footer items. Each element
 * carries the same three strings, explain, pic and href, because WaterBean and FooterBean extend
 * BannerBean and add nothing.
 */
package com.gallanix.licai.entry;

import java.util.List;

/**
 * Home page navigation: banners, the icon row (water) and the footer links.
 */
public class NavigationModel extends BaseModel<NavigationModel.DataBean> {

    /**
     * Each list field is null until its setter runs, so readers can meet null as well as an empty
     * list.
     */
    public static class DataBean {
        private List<BannerBean> banner;
        private List<WaterBean> water;
        private List<FooterBean> footer;

        public List<BannerBean> getBanner() {
            return banner;
        }

        public void setBanner(List<BannerBean> banner) {
            this.banner = banner;
        }

        public List<WaterBean> getWater() {
            return water;
        }

        public void setWater(List<WaterBean> water) {
            this.water = water;
        }

        public List<FooterBean> getFooter() {
            return footer;
        }

        public void setFooter(List<FooterBean> footer) {
            this.footer = footer;
        }

        /**
         * Base of both other item types, so a field added here appears on banner, water and footer
         * items alike.
         */
        public static class BannerBean {
            private String explain;
            private String pic;
            private String href;

            public String getExplain() {
                return explain;
            }

            public void setExplain(String explain) {
                this.explain = explain;
            }

            public String getPic() {
                return pic;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getHref() {
                return href;
            }

            public void setHref(String href) {
                this.href = href;
            }
        }

        /**
         * 导航条目，字段同 BannerBean
         */
        public static class WaterBean extends BannerBean {
        }

        /**
         * 底部条目，字段同 BannerBean
         */
        public static class FooterBean extends BannerBean {
        }
    }
}
