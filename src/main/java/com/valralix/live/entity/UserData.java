/*
 * Maps each field to a column of the xUtils table user_data, with the string id as primary key.
 * The getters serve the fields UserInfoActivity displays. The setters cover everything, including
 * email and password.
 */
package com.valralix.live.entity;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The local user that RegistActivity saves (one row, id "1").
 */
@Table(name = "user_data")
public class UserData {

    /**
     * String primary key; the row's identity is whatever value setId stores.
     */
    @Column(name = "id", isId = true)
    private String id;
    @Column(name = "name")
    private String name;
    @Column(name = "jianjie")
    private String jianjie;
    @Column(name = "email")
    private String email;
    @Column(name = "password")
    private String password;
    @Column(name = "age")
    private String age;
    @Column(name = "sex")
    private String sex;

    /**
     * UserInfoActivity also uses an instance built here, with every field null, as a placeholder
     * when nothing is stored.
     */
    public UserData() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJianjie() {
        return jianjie;
    }

    public void setJianjie(String jianjie) {
        this.jianjie = jianjie;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
