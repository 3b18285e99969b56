/*
 * Wraps several responses in one message: the whole array travels under the name "rss", which the
 * getter and setter share.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.Input;
import game.marshaler.Output;

public class ComplexRs extends Response {
    private Response[] responses;

    @Output(name = "rss")
    public Response[] getResponses() {
        return responses;
    }

    @Input(name = "rss")
    public void setResponses(Response[] responses) {
        // Stores the array reference as given, with no null or empty check, so later writes to the
        // caller's array show through.
        this.responses = responses;
    }
}
