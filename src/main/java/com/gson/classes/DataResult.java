package com.gson.classes;

/**
 * One item of a category: its file name, relative to the category's folder on the server.
 */
public class DataResult {
    private String path;

    public String getPath() {
        return path;
    }
}
