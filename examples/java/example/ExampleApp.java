/*
 * Builds the SDK once per process when the Application starts. It keeps the SDK in a static field
 * that the game's Activity reads for every SDK call.
 */
package example;

import android.app.Application;

import com.torritor.fx.platform.yw.YwSyPlatform;
import com.torritor.sy.sdk.core.factory.SdkFactory;

/**
 * The example game's Application: the host's part, nothing more. It loads the channel the way the fusion host does
 * and hands the SDK the application.
 */
public class ExampleApp extends Application {

    public static SdkFactory sdk;

    @Override
    public void onCreate() {
        super.onCreate();
        sdk = (SdkFactory) new YwSyPlatform().getInstance();
        sdk.init(this);
    }
}
