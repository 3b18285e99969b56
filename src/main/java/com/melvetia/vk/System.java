package com.melvetia.vk;

/**
 * The social network an ItemType belongs to.
 */
public enum System {
    VK, FACEBOOK, INST
}
