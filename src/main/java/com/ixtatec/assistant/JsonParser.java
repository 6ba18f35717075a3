/*
 * Parses JSON into a given class with a single shared Gson instance, which is thread-safe.
 */
package com.ixtatec.assistant;

import com.google.gson.Gson;

/**
 * JSON 解析
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
