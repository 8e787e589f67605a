/*
 * Serializable record of an account as kept in the LOGIN_USER table: uid as the key, login name
 * and password, company id and name, user type, real name, e-mail, phone and a verification flag.
 * Fields are plain getters and setters with no checks.
 */
package com.alsaza.haierkongtiao;

import java.io.Serializable;

public class LoginUser implements Serializable {

    /**
     * A fixed serial version keeps serialized copies readable after edits that leave the fields
     * compatible.
     */
    private static final long serialVersionUID = 5261402858367283213L;

    private String uid;
    private String username;
    private String password;
    private String companyid;
    private String companyname;
    /**
     * Boxed types let usertype and isverified be null, which LoginUserDao stores as SQL NULL
     * rather than 0 or false.
     */
    private Integer usertype;
    private String truename;
    private String email;
    private String phone;
    /**
     * Stored as INTEGER 1 or 0, and read back as true for any nonzero value.
     */
    private Boolean isverified;

    public LoginUser() {
    }

    /**
     * Key-only constructor; all other fields stay null.
     */
    public LoginUser(String uid) {
        this.uid = uid;
    }

    /**
     * LoginUserDao.readEntity calls this positionally, so the parameter order must match the
     * column order there.
     */
    public LoginUser(String uid, String username, String password, String companyid, String companyname, Integer usertype, String truename, String email, String phone, Boolean isverified) {
        this.uid = uid;
        this.username = username;
        this.password = password;
        this.companyid = companyid;
        this.companyname = companyname;
        this.usertype = usertype;
        this.truename = truename;
        this.email = email;
        this.phone = phone;
        this.isverified = isverified;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getCompanyname() {
        return companyname;
    }

    public void setCompanyname(String companyname) {
        this.companyname = companyname;
    }

    public Integer getUsertype() {
        return usertype;
    }

    public void setUsertype(Integer usertype) {
        this.usertype = usertype;
    }

    public String getTruename() {
        return truename;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Boolean getIsverified() {
        return isverified;
    }

    public void setIsverified(Boolean isverified) {
        this.isverified = isverified;
    }
}
