package com.galdetia.commonlib.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures T at runtime: subclass it anonymously, e.g. {@code new TypeReference<JSONObject>(){}.getType()}.
 */
public abstract class TypeReference<T> {
    private final Type type;

    protected TypeReference() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}
