package com.melvetia.like.vk.content;

/**
 * Order row that DataSource saves in the orders table; the three-argument constructor stamps the
 * creation time in epoch milliseconds, and both constructors leave state at STATE_NEW through the
 * field initializer.
 */
public class UsersOrder extends DataObject {
    public long id;

    public static final int STATE_NEW = 1;
    public static final int STATE_FINISHED = 2;

    public String orederId;
    public long time;
    public String key;
    public String value;
    public int state = STATE_NEW;

    public UsersOrder() {
    }

    public UsersOrder(String orderId, String key, String value) {
        this.orederId = orderId;
        this.key = key;
        this.value = value;
        this.time = System.currentTimeMillis();
    }
}
