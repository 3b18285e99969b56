package com.melvetia.like.vk.content;

/**
 * One user's count of one kind of action on the day lastDate (Utils.getCalendarToDatabaseNumberString).
 */
public class UsersCountByDay extends DataObject {
    private int vkId;
    private int count;
    private String lastDate;

    public int getVkId() {
        return vkId;
    }

    public void setVkId(int vkId) {
        this.vkId = vkId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getLastDate() {
        return lastDate;
    }

    public void setLastDate(String lastDate) {
        this.lastDate = lastDate;
    }
}
