/*
 * Mutable holder for one phone entry, filled through setters; PhoneListAdapter reads its name and
 * number. Fields stay null or 0 until set.
 */
package com.draratia.android.roommate.data;

/**
 * 常用电话中的一条: 名称、号码和小类(small_category)。
 */
public class PhoneListData {

    private String name;

    private String phone;

    private int type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setType(int type) {
        this.type = type;
    }
}
