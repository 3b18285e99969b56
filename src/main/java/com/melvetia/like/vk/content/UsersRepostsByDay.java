package com.melvetia.like.vk.content;

/**
 * Daily count of reposts, a row of table_users_reposts_by_day.
 */
public class UsersRepostsByDay extends UsersCountByDay {
}
