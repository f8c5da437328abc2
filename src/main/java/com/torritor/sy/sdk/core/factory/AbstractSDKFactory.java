/*
 * Serves as the UtilFactory for every annotated module. SyAutoInstance instantiates each class
 * from the Auto index once, wiring constructor arguments from this factory, and the typed getters
 * look modules up by the interface they implement. init(Application) builds the modules, then
 * hands the application and the lazily made ConfigParams to the config module. The first lookup of
 * any kind triggers the build, so modules exist before any getter returns. Subclasses supply the
 * page path map and the Application.
 */
package com.torritor.sy.sdk.core.factory;

import android.app.Application;
import android.util.Log;

import com.torritor.auto.service.Auto;
import com.torritor.auto.service.event.SyInnerObject;
import com.torritor.sy.sdk.core.config.ConfigFactory;
import com.torritor.sy.sdk.core.config.InitRegister;
import com.torritor.sy.sdk.core.entity.ConfigParams;
import com.torritor.sy.sdk.core.entity.WebUrlSuffix;
import com.torritor.sy.sdk.core.http.WebRequestFactory;
import com.torritor.sy.sdk.core.listener.UtilModule;
import com.torritor.sy.sdk.core.utils.activity.ActivityFactory;
import com.torritor.sy.sdk.core.utils.base.BaseFactory;
import com.torritor.sy.sdk.core.utils.gson.GsonFactory;
import com.torritor.sy.sdk.core.utils.lifecycle.Lifecycle;
import com.torritor.sy.sdk.core.utils.sync.AsyncFactory;
import com.torritor.sy.sdk.core.utils.sys.SystemFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 工厂基类：创建并持有所有注解模块（@SyInnerObject），作为模块使用的 {@link UtilFactory}。
 */
public abstract class AbstractSDKFactory implements UtilFactory {

    public static final String TAG = "sy-factory";

    /**
     * 注解模块，第一次使用时（通常是 init(Application)）创建
     */
    protected final SyAutoInstance syAutoInstance = new SyAutoInstance();
    /**
     * 初始化事件登记，模块创建后赋值
     */
    protected InitRegister initRegister;

    /**
     * Created on the first call to configParams() and shared by every module that takes
     * ConfigParams.
     */
    private ConfigParams configParams;

    /**
     * H5 页面在服务器上的路径
     */
    protected abstract Map<WebUrlSuffix, String> makeWebUrlMap();

    public void init(Application application) {
        // Building here makes module creation happen at init rather than inside the first getter;
        // config() would also build on demand.
        syAutoInstance.build();
        // 读取服务器地址并向服务器获取 sdk 配置
        config().init(application, configParams());
    }

    protected synchronized ConfigParams configParams() {
        // Synchronized so makeWebUrlMap runs only once even when several callers ask concurrently;
        // a null map from it becomes an empty one.
        if (configParams == null) {
            configParams = new ConfigParams().setWebUrlMap(makeWebUrlMap());
        }
        return configParams;
    }

    /**
     * 所有模块中 @SyLifecycle 标注的方法
     */
    public Collection<Lifecycle> getLifecycleList() {
        // Triggers the build if needed and returns an unmodifiable list.
        return syAutoInstance.lifecycleList();
    }

    @Override
    public ConfigFactory config() {
        // Like every getter here, returns null when no module implements the type.
        return syAutoInstance.module(ConfigFactory.class);
    }

    @Override
    public ActivityFactory activity() {
        return syAutoInstance.module(ActivityFactory.class);
    }

    @Override
    public BaseFactory base() {
        return syAutoInstance.module(BaseFactory.class);
    }

    @Override
    public SystemFactory system() {
        return syAutoInstance.module(SystemFactory.class);
    }

    @Override
    public AsyncFactory async() {
        return syAutoInstance.module(AsyncFactory.class);
    }

    @Override
    public GsonFactory gson() {
        return syAutoInstance.module(GsonFactory.class);
    }

    @Override
    public WebRequestFactory http() {
        return syAutoInstance.module(WebRequestFactory.class);
    }

    /**
     * 注解模块的实例：Auto 索引中每个 @SyInnerObject 类创建一个，构造参数按注解的类型传入
     * （UtilFactory 为本工厂，ConfigParams 为 {@link #configParams()}，Application 为 {@link #application()}），
     * 全部创建后对 {@link UtilModule} 调用一次 constructorInit()。
     */
    public final class SyAutoInstance {

        /**
         * Null until build has created the modules, which is how build knows it already ran; the
         * order follows the Auto index.
         */
        private Map<Class<?>, Object> modules;
        /**
         * Empty before build, then replaced with an unmodifiable list of every module's lifecycle
         * methods.
         */
        private List<Lifecycle> lifecycleList = Collections.emptyList();
        /**
         * Caches found modules per requested type; misses are not cached, so a type with no module
         * is searched again on every call.
         */
        private final Map<Class<?>, Object> typeCache = new ConcurrentHashMap<>();
        /**
         * Caches the module list per map-key class.
         */
        private final Map<Class<?>, List<Object>> keyCache = new ConcurrentHashMap<>();

        private SyAutoInstance() {
        }

        /**
         * 创建所有模块，已创建时什么也不做
         */
        public synchronized Collection<Object> build() {
            // Reentrant calls made from inside constructorInit also end here, because modules is
            // assigned before constructorInit runs.
            if (modules != null) {
                return modules.values();
            }
            Map<Class<?>, Object> map = new LinkedHashMap<>();
            for (Class<?> c : Auto.innerObjectClasses()) {
                // Interfaces and abstract classes in the index are skipped, since they cannot be
                // instantiated.
                if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) continue;
                try {
                    map.put(c, newModule(c));
                } catch (Exception e) {
                    // A module that fails to construct is logged and left out, so later lookups of
                    // its type may return null.
                    Log.e(TAG, "创建模块失败: " + c.getName(), e);
                }
            }
            // 先赋值, constructorInit 中可以取其它模块
            modules = map;
            // Looked up after modules is assigned, so module() finds it without starting another
            // build.
            initRegister = module(InitRegister.class);
            // constructorInit runs in index order after every module exists, so one module may
            // fetch another there; an exception in one does not stop the rest.
            for (Object module : map.values()) {
                if (module instanceof UtilModule) {
                    try {
                        ((UtilModule) module).constructorInit();
                    } catch (Exception e) {
                        Log.e(TAG, "constructorInit: " + module.getClass().getName(), e);
                    }
                }
            }
            List<Lifecycle> list = new ArrayList<>();
            for (Object module : map.values()) {
                // Lifecycle.find collects each module's annotated methods, kept in module order.
                list.addAll(Lifecycle.find(module));
            }
            lifecycleList = Collections.unmodifiableList(list);
            Log.d(TAG, "build: " + map.size() + " modules, " + list.size() + " lifecycle methods");
            return map.values();
        }

        private Object newModule(Class<?> c) throws Exception {
            // The annotation's class list is both the argument recipe and the exact constructor
            // signature. Example: {UtilFactory.class, ConfigParams.class} gets this factory and
            // configParams(), then needs a constructor taking exactly those two types.
            Class<?>[] types = c.getAnnotation(SyInnerObject.class).value();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                // Checked first, so any type this factory is an instance of, such as UtilFactory
                // or Object, receives the factory.
                if (types[i].isInstance(AbstractSDKFactory.this)) {
                    args[i] = AbstractSDKFactory.this;
                } else if (types[i] == ConfigParams.class) {
                    args[i] = configParams();
                } else if (types[i] == Application.class) {
                    args[i] = application();
                } else {
                    // Any other parameter type aborts this module; build catches the exception and
                    // skips the class.
                    throw new IllegalArgumentException("不支持的构造参数: " + types[i].getName());
                }
            }
            Constructor<?> constructor = c.getDeclaredConstructor(types);
            // Allows non-public constructors to be used.
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        }

        /**
         * 所有模块
         */
        public Collection<Object> all() {
            return build();
        }

        /**
         * @SyInnerMapKey 中列出 key 的模块
         */
        public List<Object> get(Class<?> key) {
            // Builds the list once per key and caches it, in the order Auto.mapKeyClasses gives;
            // classes whose module failed to build are skipped.
            List<Object> list = keyCache.get(key);
            if (list == null) {
                build();
                list = new ArrayList<>();
                for (Class<?> c : Auto.mapKeyClasses(key)) {
                    Object module = modules.get(c);
                    if (module != null) list.add(module);
                }
                keyCache.put(key, list);
            }
            return list;
        }

        /**
         * 实现 type 的那一个模块，没有时返回 null
         */
        @SuppressWarnings("unchecked")
        public <T> T module(Class<T> type) {
            // When several modules implement the type, the first in build order wins and is
            // cached.
            Object module = typeCache.get(type);
            if (module == null) {
                for (Object m : build()) {
                    if (type.isInstance(m)) {
                        module = m;
                        typeCache.put(type, m);
                        break;
                    }
                }
            }
            return (T) module;
        }

        /**
         * Shares build's lock, so callers never see the empty list from before the build finishes.
         */
        public synchronized List<Lifecycle> lifecycleList() {
            build();
            return lifecycleList;
        }
    }
}
