/*
 * Declares JSON conversion for the SDK: serializing objects, and parsing strings into a class or a
 * generic type described by a TypeToken, with make supplying a Gson.
 */
package com.torritor.sy.sdk.core.utils.gson;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torritor.sy.sdk.core.listener.UtilModule;

/**
 * {@link com.torritor.sy.sdk.core.factory.UtilFactory#gson()}
 */
public interface GsonFactory extends UtilModule {

    Gson make();

    String toJson(Object obj);

    <T> T from(String jsonStr, Class<T> objClass);

    <T> T from(String jsonStr, TypeToken<T> typeToken);
}
