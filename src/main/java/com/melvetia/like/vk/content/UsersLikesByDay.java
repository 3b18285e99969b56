package com.melvetia.like.vk.content;

/**
 * Daily count of likes, a row of table_users_likes_by_day.
 */
public class UsersLikesByDay extends UsersCountByDay {
}
