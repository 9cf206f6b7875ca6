package com.google.gson.internal.bind;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

final class TypeAdapterRuntimeTypeWrapper extends TypeAdapter {
    private final Gson context;
    private final TypeAdapter delegate;
    private final Type type;

    TypeAdapterRuntimeTypeWrapper(Gson gson, TypeAdapter delegate, Type type) {
        this.context = gson;
        this.delegate = delegate;
        this.type = type;
    }

    private static Type getRuntimeTypeIfMoreSpecific(Type type, Object value) {
        // Declared type is replaced by the value's class only for a non-null value whose declared
        // type is a Class or TypeVariable; for example, declared Object holding a String gives
        // String.class.
        return value != null && (type instanceof Class || type instanceof TypeVariable) ? value.getClass() : type;
    }

    // Follows the chain of delegating adapters and checks whether the innermost one is a
    // ReflectiveTypeAdapterFactory.Adapter.
    private static boolean isReflective(TypeAdapter adapter) {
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
        return this.delegate.read(reader);
    }

    @Override
    public void write(JsonWriter writer, Object value) throws IOException {
        TypeAdapter adapter = this.delegate;
        Type runtimeType = getRuntimeTypeIfMoreSpecific(this.type, value);
        if (runtimeType != this.type) {
            adapter = this.context.getAdapter(TypeToken.get(runtimeType));
            // A runtime-type reflective adapter is used only when the declared adapter chain itself
            // ends in one; otherwise the declared adapter is kept.
            if (adapter instanceof ReflectiveTypeAdapterFactory.Adapter && !isReflective(this.delegate)) {
                adapter = this.delegate;
            }
        }

        adapter.write(writer, value);
    }
}
