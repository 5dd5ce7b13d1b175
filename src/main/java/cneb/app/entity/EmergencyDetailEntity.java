/*
 * Serializable bean for the detail of one emergency or missing-person entry. It holds the person's
 * id, name, sex, birth or age text, photo, loss place and time, an edit note and a channel id, all
 * as strings. It is set and read through matching getter and setter pairs.
 */
package cneb.app.entity;

import java.io.Serializable;

public class EmergencyDetailEntity implements Serializable {

    private String id;
    /**
     * The p-prefixed fields are exposed as getPName/getPSex and setPName/setPSex, so accessor
     * names differ in case from the field names.
     */
    private String pSex;//性别
    private String pid;//失踪者ID
    private String editComment;//备注
    private String headPhoto;//照片
    /**
     * Stored as raw text with no date or age parsing; any conversion is up to the caller.
     */
    private String birthdate;//年龄
    private String lostAddress;//失踪地址
    private String lostTime;//失踪时间
    private String pName;//姓名
    /**
     * Like every other field, it is null until its setter is called.
     */
    private String channelId;

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public String getHeadPhoto() {
        return headPhoto;
    }

    public void setHeadPhoto(String headPhoto) {
        this.headPhoto = headPhoto;
    }

    public String getLostAddress() {
        return lostAddress;
    }

    public void setLostAddress(String lostAddress) {
        this.lostAddress = lostAddress;
    }

    public String getLostTime() {
        return lostTime;
    }

    public void setLostTime(String lostTime) {
        this.lostTime = lostTime;
    }

    public String getPName() {
        return pName;
    }

    public void setPName(String pName) {
        this.pName = pName;
    }

    public String getPSex() {
        return pSex;
    }

    public void setPSex(String pSex) {
        this.pSex = pSex;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getEditComment() {
        return editComment;
    }

    public void setEditComment(String editComment) {
        this.editComment = editComment;
    }


}
