/*
 * One class stands for three kinds of rows: a role, a role parameter and a user. Each row fills
 * only the fields of its own kind, and the others stay null. Because JSON keys must equal field
 * names, the fields keep the server's mixed capitalisation.
 */
package cn.renrevik.easyencryption.bean.qRCode;

/**
 * A role, a role parameter (ParameterName 部门/岗位 with its ParameterValue) or a user row of the
 * manager's screens; JSON keys = field names.
 */
public class QRRoleInfo {
    private String role_name;
    /**
     * Dept, Jobs, PhoneNumber and the Parameter fields start with a capital letter. Renaming them
     * to Java style would stop them matching their JSON keys, and they would then stay null.
     */
    private String Dept;
    private String Jobs;
    private String username;
    private String PhoneNumber;
    private String ParameterName;
    private String ParameterValue;
    /**
     * userid and orgid have getters but no setters, so code can read them but can't change them.
     */
    private String userid;
    private String orgid;

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getDept() {
        return Dept;
    }

    public void setDept(String Dept) {
        this.Dept = Dept;
    }

    public String getJobs() {
        return Jobs;
    }

    public void setJobs(String Jobs) {
        this.Jobs = Jobs;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String PhoneNumber) {
        this.PhoneNumber = PhoneNumber;
    }

    public String getParameterName() {
        return ParameterName;
    }

    /**
     * The setter parameter shares the field's capitalised name, so this.ParameterName is needed to
     * tell the two apart.
     */
    public void setParameterName(String ParameterName) {
        this.ParameterName = ParameterName;
    }

    public String getParameterValue() {
        return ParameterValue;
    }

    public void setParameterValue(String ParameterValue) {
        this.ParameterValue = ParameterValue;
    }

    public String getUserid() {
        return userid;
    }

    public String getOrgid() {
        return orgid;
    }
}
