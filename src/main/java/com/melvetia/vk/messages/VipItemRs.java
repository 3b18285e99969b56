/*
 * Response carrying a VipStatus under the name "status": OK, ALREADY_REGISTRED or INVALID.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.Input;
import game.marshaler.Output;

public class VipItemRs extends Response {
    /**
     * Package-private, so classes in this package can set it without setStatus; it stays null
     * until set.
     */
    VipStatus status;

    @Output(name = "status")
    public VipStatus getStatus() {
        return status;
    }

    @Input(name = "status")
    public void setStatus(VipStatus status) {
        this.status = status;
    }

    public enum VipStatus {
        OK, ALREADY_REGISTRED, INVALID
    }
}
