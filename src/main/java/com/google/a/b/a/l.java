package com.google.a.b.a;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.Streams;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Adapt a Json tree to Java types.
 */
public final class l<T> extends TypeAdapter<T> {

    private final JsonSerializer<T> a;

    private final JsonDeserializer<T> b;

    private final Gson c;

    private final TypeToken<T> d;

    private final TypeAdapterFactory e;

    private final l<T>.a_2 f = new a_2();

    /**
     * The delegate is lazily created.
     */
    private TypeAdapter<T> g;

    /**
     * The serializer or the deserializer may be null. The missing side then goes through the
     * lazily created delegate.
     */
    public l(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer,
             Gson gson, TypeToken<T> typeToken, TypeAdapterFactory factory) {
        this.a = serializer;
        this.b = deserializer;
        this.c = gson;
        this.d = typeToken;
        this.e = factory;
    }

    /**
     * Returns a new factory that will match each type against {@code
     * exactType}.
     */
    public static TypeAdapterFactory a(TypeToken<?> exactType,
                      Object typeAdapter) {
        return new b_2(typeAdapter, exactType, false, null);
    }

    /**
     * Returns a new factory that will match each type and its raw type against
     * {@code exactType}.
     */
    public static TypeAdapterFactory b(
            TypeToken<?> exactType, Object typeAdapter) {
        boolean isExact = exactType.getType() == exactType.getRawType();
        return new b_2(typeAdapter, exactType, isExact, null);
    }

    private TypeAdapter<T> b() {
        TypeAdapter<T> delegate = g;
        // The delegate is built on first use and cached in g. The method is unsynchronized, so
        // concurrent first calls may each build one.
        return delegate != null ? delegate : (g = c.getDelegateAdapter(e, d));
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        if (a == null) {
            b().write(writer, value);
            return;
        }

        // A null value is written with writer.nullValue() and never reaches the serializer.
        if (value == null) {
            writer.nullValue();
            return;
        }

        JsonElement tree = a.serialize(value, d.getType(), f);
        Streams.write(tree, writer);
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        if (b == null) {
            return b().read(reader);
        }

        JsonElement value = Streams.parse(reader);
        // When isJsonNull() reports true, the result is null and the deserializer is not called.
        if (value.isJsonNull()) {
            return null;
        }

        return b.deserialize(value, d.getType(), f);
    }

    /**
     * Context handed to the serializer and the deserializer.
     */
    private final class a_2 implements JsonSerializationContext, JsonDeserializationContext {

        @Override
        public JsonElement serialize(Object src) {
            return c.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return c.toJsonTree(src, typeOfSrc);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return (R) c.fromJson(json, typeOfT);
        }
    }

    private static final class b_2 implements TypeAdapterFactory {

        private final TypeToken<?> a;

        private final boolean b;

        private final Class<?> c;

        private final JsonSerializer<?> d;

        private final JsonDeserializer<?> e;

        b_2(Object typeAdapter, TypeToken<?> typeToken,
            boolean exactType, Class<?> rawType) {
            d = typeAdapter instanceof JsonSerializer
                    ? (JsonSerializer<?>) typeAdapter
                    : null;
            e = typeAdapter instanceof JsonDeserializer<?>
                    ? (JsonDeserializer<?>) typeAdapter
                    : null;
            // The adapter must implement JsonSerializer, JsonDeserializer or both. Anything else fails this check.
            $Gson$Preconditions.checkArgument(d != null || e != null);
            this.a = typeToken;
            this.b = exactType;
            this.c = rawType;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson,
                          TypeToken<T> type) {
            // A token matches when it is equal, or when exact matching is on and a.getType() equals
            // type.getRawType(). Without a token, the raw type c decides through isAssignableFrom.
            boolean matches = a != null
                    ? a.equals(type) || b
                    && a.getType() == type.getRawType()
                    : c.isAssignableFrom(type.getRawType());
            // A null return means this factory does not handle the type.
            return matches
                    ? new l<>(
                    (JsonSerializer) d,
                    (JsonDeserializer) e,
                    gson, type, this)
                    : null;
        }

    }

}
