/*
 * Request naming a user string ("user"), an ItemType ("type") and an item string ("item"), with
 * the same fields and names as ItemSubscribeRq.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;

import game.marshaler.Input;
import game.marshaler.Output;

public class ItemUpRq extends Request {
    private String userID;
    /**
     * type and itemId are package-private while userID is private, so other classes in this
     * package can reach those two without the setters.
     */
    ItemType type;
    String itemId;

    @Output(name = "user")
    public String getUserID() {
        return userID;
    }

    @Input(name = "user")
    public void setUserID(String userID) {
        this.userID = userID;
    }

    @Output(name = "type")
    public ItemType getType() {
        return type;
    }

    @Input(name = "type")
    public void setType(ItemType type) {
        this.type = type;
    }

    @Output(name = "item")
    public String getItemId() {
        return itemId;
    }

    @Input(name = "item")
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
