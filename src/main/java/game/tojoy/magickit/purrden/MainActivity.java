package game.tojoy.magickit.purrden;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

    // Plugins registered BEFORE super.onCreate() so they bind to this bridge.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        registerPlugin(NotificationPermissionPlugin.class);
        registerPlugin(BackGuardPlugin.class);
        super.onCreate(savedInstanceState);
    }

    // Swallow the system Back key at the Android level when the JS side has
    // set a hard-lock (via BackGuard.setBlocked).
    @Override
    public void onBackPressed() {
        // Returning without calling super drops the key entirely, so the default Back handling
        // never runs while blocked.
        if (BackGuardPlugin.isBlocked()) return;
        super.onBackPressed();
    }
}
