/*
 * Request combining the user, type and item fields of ItemSubscribeRq with a
 * GoogleInAppCredentials object under "inapp" and a public pkgname field. It mixes two styles:
 * getter and setter pairs annotated with a shared name for the private and package-private fields,
 * and a direct @InputOutput annotation on the public field.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;
import com.melvetia.vk.messages.domain.GoogleInAppCredentials;

import game.marshaler.Input;
import game.marshaler.InputOutput;
import game.marshaler.Output;

public class VipItemRq extends Request {
    private String userID;
    ItemType type;
    String itemId;

    /**
     * Holds the object reference as set and stays null until setCredentials is called.
     */
    private GoogleInAppCredentials credentials;

    /**
     * Public and annotated directly, so unlike the other fields it has no getter or setter and any
     * code can assign it.
     */
    @InputOutput
    public String pkgname;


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

    @Output(name = "inapp")
    public GoogleInAppCredentials getCredentials() {
        return credentials;
    }

    @Input(name = "inapp")
    public void setCredentials(GoogleInAppCredentials credentials) {
        this.credentials = credentials;
    }
}
