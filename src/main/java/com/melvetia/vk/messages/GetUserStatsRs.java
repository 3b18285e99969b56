/*
 * Response with three Integer arrays for groups, three String arrays for posts and an int bonus,
 * each read and written by a getter and setter sharing one annotation name. The group arrays use
 * "subs", "up" and "reg", and the post arrays use "reposted", "postUp" and "postReg", so no two
 * fields in the class share a name. Each array is kept as the reference handed to its setter and
 * stays null until set.
 */
package com.melvetia.vk.messages;

import com.melvetia.vk.Response;

import game.marshaler.Input;
import game.marshaler.Output;

public class GetUserStatsRs extends Response {

    /**
     * Integer rather than int arrays, so single elements may be null as well as the arrays.
     */
    private Integer[] groupsSubscribed;
    private Integer[] groupUpped;
    private Integer[] groupRegistered;

    /**
     * Post entries are strings, unlike the Integer group entries above.
     */
    private String[] postReposted;
    private String[] postUpped;
    private String[] postRegistered;

    /**
     * Reads as 0 when setBonus is never called; the same "bonus" name appears in LoginRs and
     * GetUserStatRs.
     */
    private int bonus;


    @Output(name = "subs")
    public Integer[] getGroupsSubscribed() {
        return groupsSubscribed;
    }

    @Input(name = "subs")
    public void setGroupsSubscribed(Integer[] groupsSubscribed) {
        this.groupsSubscribed = groupsSubscribed;
    }

    @Output(name = "up")
    public Integer[] getGroupUpped() {
        return groupUpped;
    }

    @Input(name = "up")
    public void setGroupUpped(Integer[] groupUpped) {
        this.groupUpped = groupUpped;
    }

    @Output(name = "reg")
    public Integer[] getGroupRegistered() {
        return groupRegistered;
    }

    @Input(name = "reg")
    public void setGroupRegistered(Integer[] groupRegistered) {
        this.groupRegistered = groupRegistered;
    }

    @Output(name = "reposted")
    public String[] getPostReposted() {

        return postReposted;
    }

    @Input(name = "reposted")
    public void setPostReposted(String[] postReposted) {
        this.postReposted = postReposted;
    }

    /**
     * The name "postUp" differs from the "up" used by groupUpped, keeping the two arrays apart
     * within this class.
     */
    @Output(name = "postUp")
    public String[] getPostUpped() {

        return postUpped;
    }

    @Input(name = "postUp")
    public void setPostUpped(String[] postUpped) {
        this.postUpped = postUpped;
    }

    /**
     * Likewise, "postReg" differs from the "reg" used by groupRegistered.
     */
    @Output(name = "postReg")
    public String[] getPostRegistered() {
        return postRegistered;
    }


    @Input(name = "postReg")
    public void setPostRegistered(String[] postRegistered) {
        this.postRegistered = postRegistered;
    }

    @Output(name = "bonus")
    public int getBonus() {
        return bonus;
    }

    @Input(name = "bonus")
    public void setBonus(int bonus) {
        this.bonus = bonus;
    }
}
