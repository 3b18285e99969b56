/*
 * Request carrying one ItemType under the name "itemType".
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.ItemType;
import com.melvetia.vk.Request;

import game.marshaler.Input;
import game.marshaler.Output;

public class GetItemsRq extends Request {
    /**
     * Package-private, so classes in this package can set it directly as well as through
     * setItemType.
     */
    ItemType itemType;

    @Output(name = "itemType")
    public ItemType getItemType() {
        return itemType;
    }

    @Input(name = "itemType")
    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }
}
