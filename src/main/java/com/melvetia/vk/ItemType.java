package com.melvetia.vk;

public enum ItemType {
    //ID, system
    VK_GROUP(1, System.VK),
    VK_POST(2, System.VK),
    VK_LIKE(3, System.VK),
    VK_FRIEND(4, System.VK),
    FB_REPOST(5, System.FACEBOOK),
    FB_LIKE(6, System.FACEBOOK),
    INST_LIKE(7, System.INST);

    /**
     * Ids 1 to 7 are unique, and System here is com.melvetia.vk.System, not java.lang.System.
     */
    int id;
    System system;

    ItemType(int id, System system) {
        this.id = id;
        this.system = system;
    }

    public int getId() {
        return id;
    }

    public System getSystem() {
        return system;
    }
}
