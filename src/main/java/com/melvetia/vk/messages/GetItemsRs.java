/*
 * Response carrying two string arrays: items under "items" and vipItems under "vip".
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.Input;
import game.marshaler.Output;

public class GetItemsRs extends Response {
    private String[] items;
    private String[] vipItems;

    @Output(name = "items")
    public String[] getItems() {
        return items;
    }

    @Input(name = "items")
    public void setItems(String[] items) {
        this.items = items;
    }

    /**
     * The annotation name "vip" differs from the property name vipItems, and the getter and setter
     * must both keep "vip" to stay paired.
     */
    @Output(name = "vip")
    public String[] getVipItems() {
        return vipItems;
    }

    @Input(name = "vip")
    public void setVipItems(String[] vipItems) {
        this.vipItems = vipItems;
    }
}
