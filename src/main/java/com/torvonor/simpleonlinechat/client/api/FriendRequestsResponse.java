/*
 * Friend requests reply; requests is used only when success is true and the array is non-null.
 */
package com.torvonor.simpleonlinechat.client.api;

public class FriendRequestsResponse {
    public boolean success;
    public String error;
    public FriendRequest[] requests;
}
