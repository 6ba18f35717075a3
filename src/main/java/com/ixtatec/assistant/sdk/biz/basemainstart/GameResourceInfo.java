/*
 * Holds one game entry with its type, name, package name, icon and author; there are no setters,
 * so the values come only from the parsed file.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart;

/**
 * A game of assets/games.json.
 */
public class GameResourceInfo {
    private int type;
    private String gameName;
    private String gamePkgName;
    private String gameIcon;
    private String author;

    public int getType() {
        return type;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGamePkgName() {
        return gamePkgName;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public String getAuthor() {
        return author;
    }
}
