/*
 * Mutable string holder for one chat or message row; DbAdapter fills it and the list adapters read
 * it. Time holds epoch milliseconds as text, which the adapters parse with Long.valueOf and sort
 * as strings.
 */
package com.cydedor.deletedmsg.utils;

public class DataModel {

    String name;
    String msg;
    String time;
    String count;
    String userKey;

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getName() {
        return this.name;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getTime() {
        return this.time;
    }

    public void setMsg(String str) {
        this.msg = str;
    }

    public void setTime(String str) {
        this.time = str;
    }
}
