package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class m_2 extends TypeAdapter {
    private final Gson a;
    private final TypeAdapter b;
    private final Type c;

    m_2(Gson gson, TypeAdapter delegate, Type type) {
        this.a = gson;
        this.b = delegate;
        this.c = type;
    }

    private static Type e(Type type, Object value) {
        // Declared type is replaced by the value's class only for a non-null value whose declared
        // type is a Class or TypeVariable; for example, declared Object holding a String gives
        // String.class.
        return value != null && (type instanceof Class || type instanceof TypeVariable) ? value.getClass() : type;
    }

    // Follows the chain of delegating adapters and checks whether the innermost one is a
    // ReflectiveTypeAdapterFactory.Adapter.
    private static boolean f(TypeAdapter adapter) {
        TypeAdapter next;
        for (; adapter instanceof SerializationDelegatingTypeAdapter; adapter = next) {
            next = ((SerializationDelegatingTypeAdapter) adapter).getSerializationDelegate();
            // Stops when getSerializationDelegate() returns the same adapter, so a self-delegating
            // adapter cannot loop forever.
            if (next == adapter) {
                break;
            }
        }
        return adapter instanceof ReflectiveTypeAdapterFactory.Adapter;
    }

    @Override
    public Object read(JsonReader reader) throws IOException {
        return this.b.read(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        TypeAdapter adapter = this.b;
        Type runtimeType = e(this.c, value);
        if (runtimeType != this.c) {
            adapter = this.a.getAdapter(TypeToken.get(runtimeType));
            // A runtime-type reflective adapter is used only when the declared adapter chain itself
            // ends in one; otherwise the declared adapter is kept.
            if (adapter instanceof ReflectiveTypeAdapterFactory.Adapter && !f(this.b)) {
                adapter = this.b;
            }
        }

        adapter.write(writer, value);
    }
}
