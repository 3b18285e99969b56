/*
 * Response with public fields code and response marked @InputOutput; code is an Integer, so it may
 * be null.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.InputOutput;

public class InstagramSubscribeRs extends Response{
    @InputOutput
    public Integer code;
    @InputOutput
    public String response;


}
