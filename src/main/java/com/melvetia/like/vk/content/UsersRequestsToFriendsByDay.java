package com.melvetia.like.vk.content;

/**
 * Daily count of friend requests, a row of table_users_req_fr_by_day.
 */
public class UsersRequestsToFriendsByDay extends UsersCountByDay {
}
