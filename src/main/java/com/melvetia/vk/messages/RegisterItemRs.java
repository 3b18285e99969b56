/*
 * Response carrying a RegisterItemStatus under the name "status": OK, ALREADY_REGISTRED or
 * NO_COINS.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.Input;
import game.marshaler.Output;

public class RegisterItemRs extends Response {

    private RegisterItemStatus status;

    @Output(name = "status")
    public RegisterItemStatus getStatus() {
        return status;
    }

    @Input(name = "status")
    public void setStatus(RegisterItemStatus status) {
        this.status = status;
    }

    /**
     * VipItemRs.VipStatus also has OK and ALREADY_REGISTRED but INVALID in place of NO_COINS; the
     * two are separate enum types and do not convert into each other.
     */
    public enum RegisterItemStatus {
        OK, ALREADY_REGISTRED, NO_COINS
    }
}
