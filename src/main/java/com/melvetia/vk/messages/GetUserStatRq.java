package com.melvetia.vk.messages;

import com.melvetia.vk.Request;
import com.melvetia.vk.System;

import game.marshaler.Input;
import game.marshaler.Output;

public class GetUserStatRq extends Request {
    private System system;
    private String userId;

    @Output(name = "user")
    public String getUserId() {
        return userId;
    }

    @Input(name = "user")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The getter is getSystems and the setter is setSystem; the shared key "system" pairs them.
     * The type is com.melvetia.vk.System.
     */
    @Output(name = "system")
    public System getSystems() {
        return system;
    }

    @Input(name = "system")
    public void setSystem(System system) {
        this.system = system;
    }
}
