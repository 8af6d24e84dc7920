/*
 * Friend list reply; friends is used only when success is true and the array is non-null.
 */
package com.torvonor.simpleonlinechat.client.api;

public class FriendsListResponse {
    public boolean success;
    public String error;
    public Friend[] friends;
}
