/*
 * Hosts the game's only screen and forwards its create, resume, pause, destroy and activity-result
 * events to the shared SDK, each after the framework's own handling. It also starts the
 * Activity-level SDK init and sets initFinished when the SDK's callback runs.
 */
package example;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.torritor.sy.sdk.core.entity.SyInitConfig;

/**
 * The example game's one Activity: SDK init and the lifecycle calls a game forwards to the SDK.
 */
public class ExampleGameActivity extends FragmentActivity {

    public static final String TAG = "example-game";
    /**
     * Only the init callback sets this; the Robolectric runner polls it to learn when Activity
     * init has finished.
     */
    public boolean initFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExampleApp.sdk.onCreate(this, savedInstanceState);
        ExampleApp.sdk.init(this, new SyInitConfig(), () -> {
            initFinished = true;
            Log.d(TAG, "initFinish");
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ExampleApp.sdk.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ExampleApp.sdk.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExampleApp.sdk.onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SDK pages started for a result hand their outcome to the SDK through this forwarding.
        ExampleApp.sdk.onActivityResult(this, requestCode, resultCode, data);
    }
}
