package com.melvetia.vk.messages.domain;

import game.marshaler.InputOutput;

/**
 * Proof of a Google Play purchase, sent with VipItemRq under "inapp".
 */
public class GoogleInAppCredentials {
    @InputOutput
    public String sku;
    @InputOutput
    public String orderId;
    @InputOutput
    public String token;
}
