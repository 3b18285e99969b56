package com.melvetia.like.vk.content.serverdata;

/**
 * Holds only a group id, which is zero until it is assigned.
 */
public class ServerGroup {
    public int id;
}
