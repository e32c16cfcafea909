/*
 * Tests TreeTypeAdapter's factories with a real Gson. One adapter writes a Point as the string
 * "x:y" and reads it back, and both directions pass JSON null through. It covers what happens when
 * only a serializer is given, exact versus raw type matching, and rejecting an object that is
 * neither a serializer nor a deserializer.
 */
package com.lanvania.nhactrutinh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.a.b.a.TreeTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The JSON tree type adapter factory, against the real Gson.
 */
public class TreeTypeAdapterTest {

    /**
     * Plain two-int value used as the target type.
     */
    static class Point {
        int x;
        int y;

        Point(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Joins both interfaces so one object can be passed to the factory as serializer and
     * deserializer together.
     */
    interface PointAdapter extends JsonSerializer<Point>, JsonDeserializer<Point> {
    }

    private static final PointAdapter POINT = new PointAdapter() {
        @Override
        public com.google.gson.JsonElement serialize(Point src, java.lang.reflect.Type type,
                com.google.gson.JsonSerializationContext context) {
            // Point(3, 4) becomes the JSON string "3:4".
            return new JsonPrimitive(src.x + ":" + src.y);
        }

        @Override
        public Point deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type type,
                com.google.gson.JsonDeserializationContext context) {
            // "5:6" splits into "5" and "6"; input without a colon or with non-numbers throws
            // here.
            String[] parts = json.getAsString().split(":");
            return new Point(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        }
    };

    @Test
    public void factoryWritesThroughSerializerAndReadsThroughDeserializer() {
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(TreeTypeAdapter.newFactory(TypeToken.get(Point.class), POINT)).create();
        assertEquals("\"3:4\"", gson.toJson(new Point(3, 4)));
        Point back = gson.fromJson("\"5:6\"", Point.class);
        assertEquals(5, back.x);
        assertEquals(6, back.y);
        // JSON null reads as a null Point, and a null Point writes as null, without calling the
        // adapter.
        assertNull(gson.fromJson("null", Point.class));
        assertEquals("null", gson.toJson(null, Point.class));
    }

    @Test
    public void matchingRulesAndTheMissingSide() {
        // Only a serializer: reading goes through Gson's own reflective adapter.
        JsonSerializer<Point> writeOnly = (src, type, context) -> context.serialize(src.x);
        // The serializer writes only x, so Point(7, 8) becomes 7, while reading an object falls
        // back to Gson's reflective adapter.
        Gson gson = new GsonBuilder()
                .registerTypeAdapterFactory(TreeTypeAdapter.newFactory(TypeToken.get(Point.class), writeOnly)).create();
        assertEquals("7", gson.toJson(new Point(7, 8)));
        assertEquals(9, gson.fromJson("{\"x\":9,\"y\":1}", Point.class).x);

        // An exact token does not match a parameterised type; matching the raw type does.
        JsonSerializer<List> sizeOnly = (src, type, context) -> new JsonPrimitive(src.size());
        // One element, so the size-only serializer would write 1.
        List<String> list = new ArrayList<>();
        list.add("a");
        java.lang.reflect.Type listOfString = new TypeToken<List<String>>() { }.getType();
        Gson exact = new GsonBuilder()
                .registerTypeAdapterFactory(TreeTypeAdapter.newFactory(TypeToken.get(List.class), sizeOnly)).create();
        // The token for raw List does not match List<String>, so Gson's own list adapter writes
        // the array.
        assertEquals("[\"a\"]", exact.toJson(list, listOfString));
        Gson raw = new GsonBuilder()
                .registerTypeAdapterFactory(TreeTypeAdapter.newFactoryWithMatchRawType(TypeToken.get(List.class), sizeOnly)).create();
        // Matching the raw type makes List<String> use the size-only serializer, giving "1".
        assertEquals("1", raw.toJson(list, listOfString));

        try {
            // A String is neither a serializer nor a deserializer, so the factory throws
            // IllegalArgumentException.
            TreeTypeAdapter.newFactory(TypeToken.get(Point.class), "neither");
            fail();
        } catch (IllegalArgumentException expected) {
            // neither a serializer nor a deserializer
        }
    }
}
