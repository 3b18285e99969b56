/*
 * Wraps several requests in one message: the whole array travels under the name "rqs", which the
 * getter and setter share.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Request;

import game.marshaler.Input;
import game.marshaler.Output;

public class ComplexRq extends Request {

    private Request[] requests;

    @Output(name = "rqs")
    public Request[] getRequests() {
        return requests;
    }

    @Input(name = "rqs")
    public void setRequests(Request[] requests) {
        // Stores the array reference as given, with no null or empty check, so later writes to the
        // caller's array show through.
        this.requests = requests;
    }
}
