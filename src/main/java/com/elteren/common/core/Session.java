/*
 * Mutable pair of a UserInfoStatus value and a name, both null until set and stored as given.
 */
package com.elteren.common.core;

public class Session {

    private UserInfoStatus token;
    private String name;


    public UserInfoStatus getToken() {
        return token;
    }

    public void setToken(UserInfoStatus token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
