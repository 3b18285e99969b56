/*
 * Request carrying one int user id under the name "user", the same shape as LoginRq.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Request;

import game.marshaler.Input;
import game.marshaler.Output;

public class RegisterUserRq extends Request {

    private int vkID;

    @Output(name = "user")
    public int getVkID() {
        return vkID;
    }

    @Input(name = "user")
    public void setVkID(int vkID) {
        this.vkID = vkID;
    }
}
