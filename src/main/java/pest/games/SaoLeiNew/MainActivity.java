/*
 * Launcher activity that, on creation, binds functions and TTSEngine to itself, registers the
 * shared functions receiver for package installs, and hands permission answers on to MyPermission.
 * The receiver registered in onCreate is unregistered in onDestroy.
 */
package pest.games.SaoLeiNew;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import joy.games.functions.MyPermission;
import joy.games.functions.TTSEngine;
import joy.games.functions.functions;

/**
 * The launcher: binds the helpers to itself before the game calls any of them.
 */
public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs first, because MyPermission and the receiver work through the context this call
        // stores.
        functions.init(this);
        TTSEngine.Init(this);

        // Registered on the activity itself, since functions.onReceive ignores any other context.
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Install broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        registerReceiver(functions.getInstance(), filter);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(functions.getInstance());
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        MyPermission.getInstance().onRequestPermissionsResult(requestCode, permissions,
                grantResults);
    }
}
