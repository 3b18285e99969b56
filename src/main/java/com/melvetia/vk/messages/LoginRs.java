/*
 * Response carrying one int bonus under the name "bonus".
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.Input;
import game.marshaler.Output;

public class LoginRs extends Response {
    /**
     * Reads as 0, the int default, when setBonus is never called.
     */
    private int bonus;

    @Output(name = "bonus")
    public int getBonus() {
        return bonus;
    }

    @Input(name = "bonus")
    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
