/*
 * Holds a command's type, path, id and token behind getters only; getToken returns the token7
 * field.
 */
package com.com.yunzong.rainbowbridge.command;

public class Command {
    int type;
    String path;
    String id;
    String token7;

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getToken() {
        return token7;
    }
}
