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
public final class TreeTypeAdapter<T> extends TypeAdapter<T> {

    private final JsonSerializer<T> serializer;

    private final JsonDeserializer<T> deserializer;

    private final Gson gson;

    private final TypeToken<T> typeToken;

    private final TypeAdapterFactory factory;

    private final TreeTypeAdapter<T>.GsonContextImpl context = new GsonContextImpl();

    /**
     * The delegate is lazily created.
     */
    private TypeAdapter<T> delegate;

    /**
     * The serializer or the deserializer may be null. The missing side then goes through the
     * lazily created delegate.
     */
    public TreeTypeAdapter(JsonSerializer<T> serializer, JsonDeserializer<T> deserializer,
             Gson gson, TypeToken<T> typeToken, TypeAdapterFactory factory) {
        this.serializer = serializer;
        this.deserializer = deserializer;
        this.gson = gson;
        this.typeToken = typeToken;
        this.factory = factory;
    }

    /**
     * Returns a new factory that will match each type against {@code
     * exactType}.
     */
    public static TypeAdapterFactory newFactory(TypeToken<?> exactType,
                      Object typeAdapter) {
        return new SingleTypeFactory(typeAdapter, exactType, false, null);
    }

    /**
     * Returns a new factory that will match each type and its raw type against
     * {@code exactType}.
     */
    public static TypeAdapterFactory newFactoryWithMatchRawType(
            TypeToken<?> exactType, Object typeAdapter) {
        boolean isExact = exactType.getType() == exactType.getRawType();
        return new SingleTypeFactory(typeAdapter, exactType, isExact, null);
    }

    private TypeAdapter<T> delegate() {
        TypeAdapter<T> delegate = this.delegate;
        // The delegate is built on first use and cached. The method is unsynchronized, so
        // concurrent first calls may each build one.
        return delegate != null ? delegate : (this.delegate = gson.getDelegateAdapter(factory, typeToken));
    }

    @Override
    public void write(JsonWriter writer, T value) throws IOException {
        if (serializer == null) {
            delegate().write(writer, value);
            return;
        }

        // A null value is written with writer.nullValue() and never reaches the serializer.
        if (value == null) {
            writer.nullValue();
            return;
        }

        JsonElement tree = serializer.serialize(value, typeToken.getType(), context);
        Streams.write(tree, writer);
    }

    @Override
    public T read(JsonReader reader) throws IOException {
        if (deserializer == null) {
            return delegate().read(reader);
        }

        JsonElement value = Streams.parse(reader);
        // When isJsonNull() reports true, the result is null and the deserializer is not called.
        if (value.isJsonNull()) {
            return null;
        }

        return deserializer.deserialize(value, typeToken.getType(), context);
    }

    /**
     * Context handed to the serializer and the deserializer.
     */
    private final class GsonContextImpl implements JsonSerializationContext, JsonDeserializationContext {

        @Override
        public JsonElement serialize(Object src) {
            return gson.toJsonTree(src);
        }

        @Override
        public JsonElement serialize(Object src, Type typeOfSrc) {
            return gson.toJsonTree(src, typeOfSrc);
        }

        @SuppressWarnings("unchecked")
        @Override
        public <R> R deserialize(JsonElement json, Type typeOfT) throws JsonParseException {
            return (R) gson.fromJson(json, typeOfT);
        }
    }

    private static final class SingleTypeFactory implements TypeAdapterFactory {

        private final TypeToken<?> typeToken;

        private final boolean exactType;

        private final Class<?> rawType;

        private final JsonSerializer<?> serializer;

        private final JsonDeserializer<?> deserializer;

        SingleTypeFactory(Object typeAdapter, TypeToken<?> typeToken,
            boolean exactType, Class<?> rawType) {
            serializer = typeAdapter instanceof JsonSerializer
                    ? (JsonSerializer<?>) typeAdapter
                    : null;
            deserializer = typeAdapter instanceof JsonDeserializer<?>
                    ? (JsonDeserializer<?>) typeAdapter
                    : null;
            // The adapter must implement JsonSerializer, JsonDeserializer or both. Anything else fails this check.
            $Gson$Preconditions.checkArgument(serializer != null || deserializer != null);
            this.typeToken = typeToken;
            this.exactType = exactType;
            this.rawType = rawType;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> TypeAdapter<T> create(Gson gson,
                          TypeToken<T> type) {
            // A token matches when it is equal, or when exact matching is on and typeToken.getType()
            // equals type.getRawType(). Without a token, rawType decides through isAssignableFrom.
            boolean matches = typeToken != null
                    ? typeToken.equals(type) || exactType
                    && typeToken.getType() == type.getRawType()
                    : rawType.isAssignableFrom(type.getRawType());
            // A null return means this factory does not handle the type.
            return matches
                    ? new TreeTypeAdapter<>(
                    (JsonSerializer) serializer,
                    (JsonDeserializer) deserializer,
                    gson, type, this)
                    : null;
        }

    }

}
