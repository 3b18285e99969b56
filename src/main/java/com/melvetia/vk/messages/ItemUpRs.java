/*
 * Response carrying an UpItemStatus under the name "status"; the nested enum has two values.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.Input;
import game.marshaler.Output;

public class ItemUpRs extends Response {
    /**
     * Null until setStatus is called, so a reader has no OK or NO_COINS to rely on before then.
     */
    private UpItemStatus status;

    @Output(name = "status")
    public UpItemStatus getStatus() {
        return status;
    }

    @Input(name = "status")
    public void setStatus(UpItemStatus status) {
        this.status = status;
    }

    public enum UpItemStatus {
        OK, NO_COINS
    }
}
