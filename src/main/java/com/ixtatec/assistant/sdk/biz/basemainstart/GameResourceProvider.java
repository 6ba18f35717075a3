/*
 * Reads the bundled games.json asset once, on the first call, and keeps the parsed array in a
 * static field. Each call then filters that cached array by type. A read failure is logged and
 * cached as an empty array, so it is not retried and every type then yields an empty list.
 */
package com.ixtatec.assistant.sdk.biz.basemainstart;

import com.ixtatec.assistant.JsonParser;
import com.ixtatec.assistant.Logger;
import com.ixtatec.assistant.sdk.BoxApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The games the box offers, read once from assets/games.json.
 */
public class GameResourceProvider {
    private static GameResourceInfo[] games;

    public static List<GameResourceInfo> getGamesByType(int type) {
        if (games == null) {
            games = load();
        }
        // Each call returns a new list, so a caller may change it without touching the cached
        // array.
        List<GameResourceInfo> result = new ArrayList<>();
        for (GameResourceInfo info : games) {
            if (info.getType() == type) {
                result.add(info);
            }
        }
        return result;
    }

    private static GameResourceInfo[] load() {
        try {
            InputStream in = BoxApplication.getContext().getAssets().open("games.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The whole asset is buffered first because the parser takes a String, decoded here as
            // UTF-8.
            return JsonParser.fromJson(out.toString("UTF-8"), GameResourceInfo[].class);
        } catch (IOException e) {
            Logger.error("games.json", e);
            return new GameResourceInfo[0];
        }
    }
}
