/*
 * Request with two public String fields, postid and token, each marked @InputOutput instead of
 * using getter and setter pairs.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Request;

import game.marshaler.InputOutput;

public class InstagramSubscribeRq extends Request {

    @InputOutput
    public String postid;
    @InputOutput
    public String token;
}
