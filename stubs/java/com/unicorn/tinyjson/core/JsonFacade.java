package com.unicorn.tinyjson.core;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.unicorn.tinyjson.annotation.Expose;
import com.unicorn.tinyjson.annotation.SerializedName;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

/**
 * Replacement for the tinyjson library (no jar is served), handing the work on to gson: reads
 * JSON into objects, filling only the fields marked with tinyjson's Expose, each under the name
 * its SerializedName gives (else the field's own name).
 */
public class JsonFacade {

    private final Gson mGson = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    SerializedName name = f.getAnnotation(SerializedName.class);
                    return name != null ? name.value() : f.getName();
                }
            })
            .addDeserializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    Expose expose = f.getAnnotation(Expose.class);
                    return expose == null || !expose.deserialize();
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    /** Callers catch IOException, as tinyjson declares it; gson itself throws unchecked errors. */
    public <T> T fromJson(String json, Type type) throws IOException {
        return mGson.fromJson(json, type);
    }
}
