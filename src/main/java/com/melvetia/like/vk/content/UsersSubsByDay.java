package com.melvetia.like.vk.content;

/**
 * Daily count of subscriptions to groups, a row of table_users_subs_by_day.
 */
public class UsersSubsByDay extends UsersCountByDay {
}
