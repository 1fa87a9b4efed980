package com.tellalix.thermometer.entity.other;

/**
 * The signed-in account; setters return this so calls can chain.
 */
public class UserInfo {

    private String phone;
    /**
     * Stored as given; AppCache writes it into the user cache as JSON along with the phone.
     */
    private String pwd;

    public String getPhone() {
        return phone;
    }

    public UserInfo setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getPwd() {
        return pwd;
    }

    public UserInfo setPwd(String pwd) {
        this.pwd = pwd;
        return this;
    }
}
