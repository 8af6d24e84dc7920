/*
 * A pending friend request, made up of a numeric id and a username.
 */
package com.torvonor.simpleonlinechat.client.api;

public class FriendRequest {
    public int id;
    public String username;
}
