package com.gson.classes;

import java.util.List;

/**
 * Gson model of the content server's answer: {"result":[{"categoryname":..,"dataResult":[..]}]}.
 */
public class CategoryEntity {
    private List<ResultEnity> result;

    public List<ResultEnity> getResult() {
        return result;
    }
}
