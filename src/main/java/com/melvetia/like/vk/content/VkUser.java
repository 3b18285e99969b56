package com.melvetia.like.vk.content;

import com.melvetia.like.vk.loader.DataStorage;
import com.melvetia.like.vk.loader.EarnMoneyObjectsUtils;

/**
 * Holds one user's profile fields and twelve id arrays in four groups of three (groups, reposts,
 * likes, friendship), each split into registered, done and upped lists. getPoints turns the
 * lengths of those arrays, the stored bonus and a bonus read from the shared DataStorage singleton
 * into one balance. Because of that last term, the balance depends on global state and not only on
 * this object.
 */
public class VkUser {
    /**
     * Added unchanged into getPoints; the setter does no range check, so a negative bonus lowers
     * the balance.
     */
    private int bonus;
    private int id;
    private String firstName;
    private String lastName;
    private boolean isOnline;
    private String photo50Url;
    private String photo100Url;
    private int sex;
    private long lastSeenTime;

    /**
     * Every array stays null until its setter runs; getPoints counts a null array as zero entries,
     * and each setter stores the caller's array reference as is.
     */
    private String[] groupRegistered = null;
    private String[] groupsSubscribed = null;
    private String[] groupUpped = null;

    private String[] repostsRegistered = null;
    private String[] repostsReposted = null;
    private String[] repostsUpped = null;

    private String[] likesRegistered = null;
    private String[] likesReposted = null;
    private String[] likesUpped = null;

    private String[] usersRegisterForFriendship = null;
    private String[] usersRequestedFriendship = null;
    private String[] usersUppedForFriendship = null;
    /**
     * Starts false and changes only through setInfoReceived.
     */
    private boolean infoReceived = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getPhoto50Url() {
        return photo50Url;
    }

    public void setPhoto50Url(String photo50Url) {
        this.photo50Url = photo50Url;
    }

    public String getPhoto100Url() {
        return photo100Url;
    }

    public void setPhoto100Url(String photo100Url) {
        this.photo100Url = photo100Url;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setLastSeenTime(long lastSeenTime) {
        this.lastSeenTime = lastSeenTime;
    }

    public long getLastSeenTime() {
        return lastSeenTime;
    }

    public String[] getGroupRegistered() {
        return groupRegistered;
    }

    public void setGroupRegistered(String[] groupRegistered) {
        this.groupRegistered = groupRegistered;
    }

    public String[] getGroupsSubscribed() {
        return groupsSubscribed;
    }

    public void setGroupsSubscribed(String[] groupsSubscribed) {
        this.groupsSubscribed = groupsSubscribed;
    }

    public String[] getGroupUpped() {
        return groupUpped;
    }

    public void setGroupUpped(String[] groupUpped) {
        this.groupUpped = groupUpped;
    }

    /**
     * Weighted sum of array lengths: each subscribed group +3, reposted repost +2, reposted like
     * +1; each registered group, repost or like -1; each friendship request or registration -1;
     * each upped item of any kind -10. Friendship has no positive term, and the result can be
     * negative. Example: 5 subscribed, 2 registered and 1 upped group, bonus 4 and an earn-money
     * bonus of 0 give 15 - 2 - 10 + 4 = 7.
     */
    public int getPoints() {
        int res = 0;
        if (getGroupsSubscribed() != null) {
            res += getGroupsSubscribed().length * 3;
        }
        if (getGroupRegistered() != null) {
            res -= getGroupRegistered().length;
        }
        if (getGroupUpped() != null) {
            res -= getGroupUpped().length * 10;
        }

        if (getRepostsReposted() != null) {
            res += getRepostsReposted().length * 2;
        }
        if (getRepostsRegistered() != null) {
            res -= getRepostsRegistered().length;
        }
        if (getRepostsUpped() != null) {
            res -= getRepostsUpped().length * 10;
        }

        if (getLikesReposted() != null) {
            res += getLikesReposted().length;
        }
        if (getLikesRegistered() != null) {
            res -= getLikesRegistered().length;
        }
        if (getLikesUpped() != null) {
            res -= getLikesUpped().length * 10;
        }

        if (getUsersRequestedFriendship() != null) {
            res -= getUsersRequestedFriendship().length;
        }
        if (getUsersRegisterForFriendship() != null) {
            res -= getUsersRegisterForFriendship().length;
        }
        if (getUsersUppedForFriendship() != null) {
            res -= getUsersUppedForFriendship().length * 10;
        }

        // The stored bonus is added after all the array terms.
        res += bonus;

        // Reads the earn-money list from the DataStorage singleton on every call, so two calls can
        // differ if that list changes in between.
        res += EarnMoneyObjectsUtils.getBonusEarnedMoney(DataStorage.getInstance().getEarnMoneyObjects());

        return res;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getBonus() {
        return bonus;
    }

    public String[] getRepostsRegistered() {
        return repostsRegistered;
    }

    public void setRepostsRegistered(String[] repostsRegistered) {
        this.repostsRegistered = repostsRegistered;
    }

    public String[] getRepostsUpped() {
        return repostsUpped;
    }

    public void setRepostsUpped(String[] repostsUpped) {
        this.repostsUpped = repostsUpped;
    }

    public void setRepostsReposted(String[] repostsReposted) {
        this.repostsReposted = repostsReposted;
    }

    public String[] getRepostsReposted() {
        return repostsReposted;
    }

    public String[] getLikesRegistered() {
        return likesRegistered;
    }

    public void setLikesRegistered(String[] likesRegistered) {
        this.likesRegistered = likesRegistered;
    }

    public String[] getLikesReposted() {
        return likesReposted;
    }

    public void setLikesReposted(String[] likesReposted) {
        this.likesReposted = likesReposted;
    }

    public String[] getLikesUpped() {
        return likesUpped;
    }

    public void setLikesUpped(String[] likesUpped) {
        this.likesUpped = likesUpped;
    }

    public String[] getUsersRegisterForFriendship() {
        return usersRegisterForFriendship;
    }

    public void setUsersRegisterForFriendship(String[] usersRegisterForFriendship) {
        this.usersRegisterForFriendship = usersRegisterForFriendship;
    }

    public String[] getUsersRequestedFriendship() {
        return usersRequestedFriendship;
    }

    public void setUsersRequestedFriendship(String[] usersRequestedFriendship) {
        this.usersRequestedFriendship = usersRequestedFriendship;
    }

    public String[] getUsersUppedForFriendship() {
        return usersUppedForFriendship;
    }

    public void setUsersUppedForFriendship(String[] usersUppedForFriendship) {
        this.usersUppedForFriendship = usersUppedForFriendship;
    }

    public void setInfoReceived(boolean infoReceived) {
        this.infoReceived = infoReceived;
    }

    public boolean isInfoReceived() {
        return infoReceived;
    }
}
