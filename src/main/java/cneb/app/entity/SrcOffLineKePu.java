/*
 * Models the three-level offline popular-science tree: a category holds ch1 articles, and each
 * article holds ch2 sections. Only getters exist, so the tree cannot be changed once it is loaded.
 * OffLineKePu and OnClickOffLineKePu reuse the Ch2Bean type for their section lists.
 */
package cneb.app.entity;

import java.util.List;

/**
 * 用途：assets/offinekepu.json 的一个分类：[{id, title, ch1:[{id, title, ch2:[{title, content}]}]}]
 */
public class SrcOffLineKePu {

    private String id;
    private String title;//分类名，与标签文字相同
    private List<Ch1Bean> ch1;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<Ch1Bean> getCh1() {
        return ch1;
    }

    /**
     * 一篇科普
     */
    public static class Ch1Bean {

        private String id;
        private String title;
        private List<Ch2Bean> ch2;

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public List<Ch2Bean> getCh2() {
            return ch2;
        }

        /**
         * 科普的一节，原样交给 artiInfoForPhon.html
         */
        public static class Ch2Bean {
            /**
             * Ch2Bean has no accessors, so title and content are reached only by reflection, when
             * the object is mapped to or from JSON.
             */
            private String title;
            private String content;
        }
    }
}
