package com.unicorn.tinyjson.core;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Replacement for the tinyjson library (no jar is served): captures a generic type, as in
 * new TypeToken&lt;List&lt;Model&gt;&gt;() {}.getType().
 */
public abstract class TypeToken<T> {

    protected TypeToken() {
    }

    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
