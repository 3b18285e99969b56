/*
 * Request pairing a user id string, named "user", with an ItemType, named "type".
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;

import game.marshaler.Input;
import game.marshaler.Output;

public class GetUserStatSubRq extends Request {
    private String userId;
    private ItemType itemType;

    @Output(name = "user")
    public String getUserId() {
        return userId;
    }

    @Input(name = "user")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The annotation name is "type" while the property is itemType, and GetItemsRq names its
     * ItemType "itemType" instead, so the two requests do not share a name for the same kind of
     * value.
     */
    @Output(name = "type")
    public ItemType getItemType() {
        return itemType;
    }

    @Input(name = "type")
    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }
}
