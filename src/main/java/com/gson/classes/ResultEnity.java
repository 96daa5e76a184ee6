package com.gson.classes;

import java.util.ArrayList;

/**
 * One category of the content server's answer: its name and its items.
 */
public class ResultEnity {
    private String categoryname;
    private ArrayList<DataResult> dataResult;

    public String getCategoryname() {
        return categoryname;
    }

    public ArrayList<DataResult> getDataResult() {
        return dataResult;
    }
}
