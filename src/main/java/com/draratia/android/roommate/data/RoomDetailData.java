/*
 * Serializable holder for one rental listing shown on a user's page, filled through setters.
 * rentId and rentType are strings; roomType and price are ints that read 0 until set.
 */
package com.draratia.android.roommate.data;

/** 用户主页上列出的一条出租或求租 */
public class RoomDetailData extends BaseData {
    private static final long serialVersionUID = 1L;

    private String rentId;
    /**
     * Kept as a string, unlike the int rentType in ViewListData.
     */
    private String rentType;
    private int roomType;
    private int price;
    private String location;

    public String getRentId() {
        return rentId;
    }

    public void setRentId(String rentId) {
        this.rentId = rentId;
    }

    public String getRentType() {
        return rentType;
    }

    public void setRentType(String rentType) {
        this.rentType = rentType;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
