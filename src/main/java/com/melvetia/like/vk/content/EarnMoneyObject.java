package com.melvetia.like.vk.content;

/**
 * Plain holder for one earn-money entry: app id, name, int icon value and an executed flag.
 */
public class EarnMoneyObject {

    public String googleAppId;
    public String name;
    public int appIcon;
    public boolean isExecuted;

}
