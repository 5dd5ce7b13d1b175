/*
 * Holds one page of missing-child results as serializable data: a page-count string and a list of
 * DatasBean records. Each DatasBean carries its case, location, child, owner and suspect details
 * as plain strings, plus image-URL lists. It also has a local selection flag and can carry an
 * attached emergency-info record. compareTo orders two records by comparing their
 * modification-time strings as text.
 */
package cneb.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用途：儿童失踪数据的实体类
 */
public class ChildLostEntity implements Serializable {
    /**
     * The page count is kept as text, and nothing in this class parses it as a number.
     */
    private String pagesum;

    /**
     * Null until setDatas is called; the getter hands back the stored list itself, so callers that
     * change it change this entity's contents.
     */
    private List<DatasBean> datas;

    public String getPagesum() {
        return pagesum;
    }

    public void setPagesum(String pagesum) {
        this.pagesum = pagesum;
    }

    public List<DatasBean> getDatas() {
        return datas;
    }

    public void setDatas(List<DatasBean> datas) {
        this.datas = datas;
    }

    /**
     * One record is a plain bean whose getters and setters only read and write fields, with no
     * checks or conversion. Because it is Serializable, every non-null field, including
     * energencyInfoBean, must itself be serializable, or writing the bean out fails with
     * NotSerializableException.
     */
    public static class DatasBean implements Serializable {

        private String id;
        private String case_id;
        private String gmCreate;
        private String gmtModified;
        private String channelPageId;
        private String lostLocation;
        private String lostLatitude;
        /**
         * Latitude and longitude are strings like every other value here, so any map or distance
         * code has to parse them and handle null or malformed text itself.
         */
        private String lostLongitude;
        private String lostTime;
        private String case_status;
        private String child_age;
        private String child_birthDay;
        private String child_description;
        private String child_hairColor;
        private String child_hairStyle;
        private String child_height;
        private String child_name;
        private String child_sex;
        private String child_weight;
        private String owner_mobile;
        private String owner_name;
        private String suspects_description;
        private String closeReason;//关闭原因
        private String detailurl;//详情链接

        /**
         * Both image lists stay null until set; readers must check for null before iterating.
         */
        private List<String> child_img_url;
        private List<String> suspects_img_url;

        /**
         * Not part of the record's own data: it marks whether this record is selected. It starts
         * false on every new bean and is read and written through isChecked/setChecked.
         */
        private boolean isChecked;//本地属性，是否选择

        /**
         * The field and its accessors are spelled energencyInfoBean, and callers must use that
         * exact name.
         */
        private EmergencyInfo.DocsBean energencyInfoBean;//应急动态的数据实体类

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getCase_id() {
            return case_id;
        }

        public void setCase_id(String case_id) {
            this.case_id = case_id;
        }

        public String getGmCreate() {
            return gmCreate;
        }

        public void setGmCreate(String gmCreate) {
            this.gmCreate = gmCreate;
        }

        public String getGmtModified() {
            return gmtModified;
        }

        public void setGmtModified(String gmtModified) {
            this.gmtModified = gmtModified;
        }

        public String getLostLocation() {
            return lostLocation;
        }

        public void setLostLocation(String lostLocation) {
            this.lostLocation = lostLocation;
        }

        public String getLostLatitude() {
            return lostLatitude;
        }

        public void setLostLatitude(String lostLatitude) {
            this.lostLatitude = lostLatitude;
        }

        public String getLostLongitude() {
            return lostLongitude;
        }

        public void setLostLongitude(String lostLongitude) {
            this.lostLongitude = lostLongitude;
        }

        public String getLostTime() {
            return lostTime;
        }

        public void setLostTime(String lostTime) {
            this.lostTime = lostTime;
        }

        public String getCase_status() {
            return case_status;
        }

        public void setCase_status(String case_status) {
            this.case_status = case_status;
        }

        public String getChild_age() {
            return child_age;
        }

        public void setChild_age(String child_age) {
            this.child_age = child_age;
        }

        public String getChild_birthDay() {
            return child_birthDay;
        }

        public void setChild_birthDay(String child_birthDay) {
            this.child_birthDay = child_birthDay;
        }

        public String getChild_description() {
            return child_description;
        }

        public void setChild_description(String child_description) {
            this.child_description = child_description;
        }

        public String getChild_hairColor() {
            return child_hairColor;
        }

        public void setChild_hairColor(String child_hairColor) {
            this.child_hairColor = child_hairColor;
        }

        public String getChild_hairStyle() {
            return child_hairStyle;
        }

        public void setChild_hairStyle(String child_hairStyle) {
            this.child_hairStyle = child_hairStyle;
        }

        public String getChild_height() {
            return child_height;
        }

        public void setChild_height(String child_height) {
            this.child_height = child_height;
        }

        public String getChild_name() {
            return child_name;
        }

        public void setChild_name(String child_name) {
            this.child_name = child_name;
        }

        public String getChild_sex() {
            return child_sex;
        }

        public void setChild_sex(String child_sex) {
            this.child_sex = child_sex;
        }

        public String getChild_weight() {
            return child_weight;
        }

        public void setChild_weight(String child_weight) {
            this.child_weight = child_weight;
        }

        public String getOwner_mobile() {
            return owner_mobile;
        }

        public void setOwner_mobile(String owner_mobile) {
            this.owner_mobile = owner_mobile;
        }

        public String getOwner_name() {
            return owner_name;
        }

        public void setOwner_name(String owner_name) {
            this.owner_name = owner_name;
        }

        public String getSuspects_description() {
            return suspects_description;
        }

        public void setSuspects_description(String suspects_description) {
            this.suspects_description = suspects_description;
        }

        public String getCloseReason() {
            return closeReason;
        }

        public void setCloseReason(String closeReason) {
            this.closeReason = closeReason;
        }

        public String getDetailurl() {
            return detailurl;
        }

        public void setDetailurl(String detailurl) {
            this.detailurl = detailurl;
        }

        public List<String> getChild_img_url() {
            return child_img_url;
        }

        public void setChild_img_url(List<String> child_img_url) {
            this.child_img_url = child_img_url;
        }

        public List<String> getSuspects_img_url() {
            return suspects_img_url;
        }

        public void setSuspects_img_url(List<String> suspects_img_url) {
            this.suspects_img_url = suspects_img_url;
        }

        public String getChannelPageId() {
            return channelPageId;
        }

        public void setChannelPageId(String channelPageId) {
            this.channelPageId = channelPageId;
        }

        public boolean isChecked() {
            return isChecked;
        }

        /**
         * The parameter is named checked while the field is isChecked, so the assignment needs no
         * this prefix.
         */
        public void setChecked(boolean checked) {
            isChecked = checked;
        }


        /**
         * Compares gmtModified lexicographically as strings, not as numbers or times; for example
         * "9" against "10" is positive because '9' sorts after '1'. It throws NullPointerException
         * if either record's gmtModified is null.
         */
        public int compareTo(DatasBean another) {
            return this.getGmtModified().compareTo(another.getGmtModified());
        }

        public void setEnergencyInfoBean(EmergencyInfo.DocsBean energencyInfoBean) {
            this.energencyInfoBean = energencyInfoBean;
        }

        public EmergencyInfo.DocsBean getEnergencyInfoBean() {
            return energencyInfoBean;
        }
    }


}
