package com.melvetia.like.vk.content;

/**
 * Mutable group snapshot whose defaults are id 0, an empty name, a null photo URL and every flag
 * false; isVip has no initializer but is false by Java default. makeCopy gives a separate
 * instance, so changing flags on the copy leaves the original unchanged.
 */
public class VkGroup {
    public int id = 0;
    public String name = "";
    public String photo50Url = null;
    public boolean isAdmin = false;
    public boolean isMember = false;
    public boolean isClosed = false;
    public boolean isPrivate = false;
    public boolean isDeactivated = false;
    public boolean isVip;
    public boolean isWasAddedToListByThisUser = false;
    public boolean isWasSubscribedByThisUser = false;

    public VkGroup() {
    }

    public VkGroup(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies all eleven fields one by one, so a field added to the class must also be added here,
     * or copies keep that field's default.
     */
    public VkGroup makeCopy() {
        VkGroup copyGroup = new VkGroup();
        copyGroup.id = this.id;
        copyGroup.isAdmin = this.isAdmin;
        copyGroup.isClosed = this.isClosed;
        copyGroup.isDeactivated = this.isDeactivated;
        copyGroup.isMember = this.isMember;
        copyGroup.isPrivate = this.isPrivate;
        copyGroup.isVip = this.isVip;
        copyGroup.isWasAddedToListByThisUser = this.isWasAddedToListByThisUser;
        copyGroup.isWasSubscribedByThisUser = this.isWasSubscribedByThisUser;
        copyGroup.name = this.name;
        copyGroup.photo50Url = this.photo50Url;

        return copyGroup;
    }
}
