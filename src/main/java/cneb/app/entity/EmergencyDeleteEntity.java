/*
 * Gives read-only access to the delete reply's status, message and deleted-pid list; nothing here
 * sets these private fields.
 */
package cneb.app.entity;

/**
 * 用途：删除寻人信息的返回（status 1 成功；resultPidList 为以 & 连接的已删除 pid）
 */
public class EmergencyDeleteEntity {

    private String status;
    private String message;
    private String resultPidList;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getResultPidList() {
        return resultPidList;
    }
}
