/*
 * Keeps one shared instance that checks and requests single runtime permissions through the
 * context held by functions, and remembers the caller's callback until the answer arrives. The
 * start activity forwards the system's answer to onRequestPermissionsResult, which reports it to
 * that callback, so doRequestPermission must come before any answer.
 */
package joy.games.functions;

import android.content.pm.PackageManager;

import joy.games.IPermissionGetResult;

/**
 * Checks and requests runtime permissions on the activity bound through functions.init; the start
 * activity hands each answer on to onRequestPermissionsResult.
 */
public class MyPermission {
    private static MyPermission _instance;
    /**
     * Holds only the callback of the most recent request; a new request replaces it, so an answer
     * to an earlier request reaches the newer callback.
     */
    private IPermissionGetResult _callback;

    public static MyPermission getInstance() {
        if (_instance == null) {
            _instance = new MyPermission();
        }
        return _instance;
    }

    public boolean isHavePermission(String permission) {
        return functions._context.checkSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public void doRequestPermission(String permission, int requestCode,
                                    IPermissionGetResult callback) {
        _callback = callback;
        functions._context.requestPermissions(new String[]{permission}, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An interrupted request comes back with no results and counts as refused.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only the first grant result is read, which matches the single permission each
            // request asks for.
            _callback.onPermissionGetOk(requestCode);
        } else {
            _callback.onPermissionGetFaild(requestCode);
        }
    }
}
