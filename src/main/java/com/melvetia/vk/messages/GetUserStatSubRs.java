/*
 * Response carrying three string arrays named "subs", "up" and "reg", each with a paired getter
 * and setter.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.Input;
import game.marshaler.Output;

public class GetUserStatSubRs extends Response {

    /**
     * Each array stays null until its setter is called, and each getter returns the stored array
     * itself.
     */
    private String[] itemsSubscribed;
    private String[] itemUpped;
    private String[] itemRegistered;

    @Output(name = "subs")
    public String[] getItemsSubscribed() {
        return itemsSubscribed;
    }

    @Input(name = "subs")
    public void setItemsSubscribed(String[] itemsSubscribed) {
        this.itemsSubscribed = itemsSubscribed;
    }

    /**
     * GetUserStatsRs uses the same three names, "subs", "up" and "reg", but for Integer arrays, so
     * the element type depends on which response class is in use.
     */
    @Output(name = "up")
    public String[] getItemUpped() {
        return itemUpped;
    }

    @Input(name = "up")
    public void setItemUpped(String[] itemUpped) {
        this.itemUpped = itemUpped;
    }

    @Output(name = "reg")
    public String[] getItemRegistered() {
        return itemRegistered;
    }

    @Input(name = "reg")
    public void setItemRegistered(String[] itemRegistered) {
        this.itemRegistered = itemRegistered;
    }
}
