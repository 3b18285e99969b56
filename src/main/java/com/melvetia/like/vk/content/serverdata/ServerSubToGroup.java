package com.melvetia.like.vk.content.serverdata;

/**
 * Pairs a user id with a group id, both zero until assigned.
 */
public class ServerSubToGroup {
    public int userId;
    public int groupId;
}
