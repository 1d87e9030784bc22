package com.cydedor.Models;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonHelper {

    public static String JsonSerializer(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }
    /**
     * Reads input as the given type. Returns null on any parse failure, so callers must check for
     * null.
     */
    public static <T> T JsonDeserialize(String input, Type type) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(input, type);
        } catch (Exception ex) {
            return null;
        }
    }

}
