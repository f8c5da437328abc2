package com.torritor.sy.sdk.core.utils.gson;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.torritor.auto.service.event.SyInnerMapKey;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.listener.UtilModule;

@SyInnerMapKey(UtilModule.class)
@SyInnerObject
public class GsonFactoryImpl implements GsonFactory {

    @Override
    public void constructorInit() {

    }

    /**
     * 返回一个 Gson
     *
     * @return Gson
     */
    @Override
    public Gson make() {
        // A new Gson is built on every call. Null fields are written as JSON null instead of being
        // dropped, and Date values use the "yyyy-MM-dd HH:mm:ss" pattern both ways.
        return new GsonBuilder().serializeNulls().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
    }

    /**
     * 将对象转 json 对象
     *
     * @param obj bean
     * @return Json
     */
    @Override
    public String toJson(Object obj) {
        return make().toJson(obj);
    }

    /**
     * 从jsonStr json 转为 objClass 对象
     *
     * @param jsonStr  json 对象
     * @param objClass obj
     */
    @Override
    public <T> T from(String jsonStr, Class<T> objClass) {
        return make().fromJson(jsonStr, objClass);
    }

    /**
     * json 转 Class 对象
     *
     * @param jsonStr   json对象
     * @param typeToken 泛型信息
     */
    @Override
    public <T> T from(String jsonStr, TypeToken<T> typeToken) {
        // The TypeToken keeps generic arguments, such as the element type of a List, which a plain
        // Class loses.
        return make().fromJson(jsonStr, typeToken.getType());
    }

}
