/*
 * Keeps two emergency contacts, each a name with a phone number.
 */
package cneb.app.entity;

/**
 * 用途：一键求救的两位紧急联系人
 */
public class EmergencyContact {
    public String person1;
    public String num1;
    public String person2;
    public String num2;
}
