/*
 * Gson fills these public fields by name; absent keys keep false/null.
 */
package com.torvonor.simpleonlinechat.client.api;

public class UserResponse {
    public boolean success;
    public boolean exists;
    public String  username;
    public String  error;
    public String  token;
}
