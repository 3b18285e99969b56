package com.melvetia.like.vk.content;

/**
 * Base of the records that DataSource stores. The id is the row's _id; 0 means not stored yet.
 */
public class DataObject {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
