/*
 * Parses a nested JSON answer with Gson into CategoryEntity and checks that the categories, their
 * names and the paths inside them come out in order.
 */
package com.gson.classes;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

public class CategoryEntityTest {

    @Test
    public void parsesTheServerAnswer() {
        // Two categories: the first holds two paths and the second holds one, so both list levels
        // and their indexes are checked.
        String json = "{\"result\":[{\"categoryname\":\"All\",\"dataResult\":[{\"path\":\"a.jpg\"},{\"path\":\"b.jpg\"}]},"
                + "{\"categoryname\":\"Smoke\",\"dataResult\":[{\"path\":\"s.jpg\"}]}]}";

        CategoryEntity entity = new Gson().fromJson(json, CategoryEntity.class);

        assertEquals(2, entity.getResult().size());
        assertEquals("All", entity.getResult().get(0).getCategoryname());
        assertEquals("b.jpg", entity.getResult().get(0).getDataResult().get(1).getPath());
        assertEquals("Smoke", entity.getResult().get(1).getCategoryname());
        assertEquals("s.jpg", entity.getResult().get(1).getDataResult().get(0).getPath());
    }
}
