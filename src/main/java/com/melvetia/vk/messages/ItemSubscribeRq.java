/*
 * Request naming a user string ("user"), an ItemType ("type") and an item string ("item");
 * ItemUpRq and RegisterItemRq use the same three fields and names.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;

import game.marshaler.Input;
import game.marshaler.Output;

public class ItemSubscribeRq extends Request {
    private String userID;
    /**
     * type and itemId are package-private while userID is private, so other classes in this
     * package can read or write those two directly and skip the setters.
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
