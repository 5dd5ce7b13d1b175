/*
 * Parsed page of missing-person records: numPage holds the total page count as a string and docs
 * holds this page's records. Only DocsBean is Serializable, so a single record can be passed on
 * while the page wrapper cannot. Every field has only a getter, so values come from parsing rather
 * than from setters.
 */
package cneb.app.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 用途：应急动态（寻人）列表，numPage 为总页数
 */
public class EmergencyInfo {

    private String numPage;
    private List<DocsBean> docs;

    public String getNumPage() {
        return numPage;
    }

    public List<DocsBean> getDocs() {
        return docs;
    }

    /**
     * One missing-person record. Its getters capitalise the first letter of each field, so pName
     * is read through getPName.
     */
    public static class DocsBean implements Serializable {

        private String id;
        private String pid;//失踪者ID
        private String pName;//姓名
        private String pSex;//性别，1 男、2 女
        private String headPhoto;//照片
        private String lostTime;//失踪时间
        private String lostAddress;//失踪地址
        private String birthdate;//出生日期

        public String getId() {
            return id;
        }

        public String getPid() {
            return pid;
        }

        public String getPName() {
            return pName;
        }

        public String getPSex() {
            return pSex;
        }

        public String getHeadPhoto() {
            return headPhoto;
        }

        public String getLostTime() {
            return lostTime;
        }

        public String getLostAddress() {
            return lostAddress;
        }

        public String getBirthdate() {
            return birthdate;
        }
    }
}
