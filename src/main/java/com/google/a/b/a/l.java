package com.google.a.b.a;

import com.google.a.r;
import com.google.a.s;
import com.google.a.v;
import com.google.a.w;

import java.io.IOException;

/**
 * Adapt a Json tree to Java types.
 */
public final class l<T> extends v<T> {

    private final s<T> a;

    private final com.google.a.k<T> b;

    private final com.google.a.f c;

    private final com.google.a.c.a_2<T> d;

    private final w e;

    private final l<T>.a_2 f = new a_2();

    /**
     * The delegate is lazily created.
     */
    private v<T> g;

    /**
     * The serializer or the deserializer may be null. The missing side then goes through the
     * lazily created delegate.
     */
    public l(s<T> serializer, com.google.a.k<T> deserializer,
             com.google.a.f gson, com.google.a.c.a_2<T> typeToken, w factory) {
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
    public static w a(com.google.a.c.a_2<?> exactType,
                      Object typeAdapter) {
        return new b_2(typeAdapter, exactType, false, null);
    }

    /**
     * Returns a new factory that will match each type and its raw type against
     * {@code exactType}.
     */
    public static w b(
            com.google.a.c.a_2<?> exactType, Object typeAdapter) {
        boolean isExact = exactType.b() == exactType.a();
        return new b_2(typeAdapter, exactType, isExact, null);
    }

    private v<T> b() {
        v<T> delegate = g;
        // The delegate is built on first use and cached in g. The method is unsynchronized, so
        // concurrent first calls may each build one.
        return delegate != null ? delegate : (g = c.a(e, d));
    }

    @Override
    public void a(com.google.a.d.c_2 writer, T value) throws IOException {
        if (a == null) {
            b().a(writer, value);
            return;
        }

        // A null value is written with writer.f() and never reaches the serializer.
        if (value == null) {
            writer.f();
            return;
        }

        com.google.a.l tree = a.a(value, d.b(), f);
        com.google.a.b.j.a(tree, writer);
    }

    @Override
    public T b(com.google.a.d.a_2 reader) throws IOException {
        if (b == null) {
            return b().b(reader);
        }

        com.google.a.l value = com.google.a.b.j.a(reader);
        // When j() reports true, the result is null and the deserializer is not called.
        if (value.j()) {
            return null;
        }

        return b.b(value, d.b(), f);
    }

    /**
     * Context handed to the serializer and the deserializer.
     */
    private final class a_2 implements com.google.a.j, r {
    }

    private static final class b_2 implements w {

        private final com.google.a.c.a_2<?> a;

        private final boolean b;

        private final Class<?> c;

        private final s<?> d;

        private final com.google.a.k<?> e;

        b_2(Object typeAdapter, com.google.a.c.a_2<?> typeToken,
            boolean exactType, Class<?> rawType) {
            d = typeAdapter instanceof s
                    ? (s<?>) typeAdapter
                    : null;
            e = typeAdapter instanceof com.google.a.k<?>
                    ? (com.google.a.k<?>) typeAdapter
                    : null;
            // The adapter must implement s, k or both. Anything else fails this check.
            com.google.a.b.a_2.a(d != null || e != null);
            this.a = typeToken;
            this.b = exactType;
            this.c = rawType;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        @Override
        public <T> v<T> a(com.google.a.f gson,
                          com.google.a.c.a_2<T> type) {
            // A token matches when it is equal, or when exact matching is on and a.b() equals
            // type.a(). Without a token, the raw type c decides through isAssignableFrom.
            boolean matches = a != null
                    ? a.equals(type) || b
                    && a.b() == type.a()
                    : c.isAssignableFrom(type.a());
            // A null return means this factory does not handle the type.
            return matches
                    ? new l<>(
                    (s) d,
                    (com.google.a.k) e,
                    gson, type, this)
                    : null;
        }

    }

}
