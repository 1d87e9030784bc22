package com.cydedor.Models;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonHelper {

    public static String JsonSerializer(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }
    /**
     * Returns null on any parse failure, so callers must check for null.
     */
    public static <T> T JsonDeserialize(String input) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(input, new TypeToken<T>() {
            }.getType());
        } catch (Exception ex) {
            return null;
        }
    }

}
