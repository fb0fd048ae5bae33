/*
 * Callback pair that MyPermission calls once per request, passing back its request code.
 */
package joy.games;

/**
 * Receives the answer to a permission request made through MyPermission.
 */
public interface IPermissionGetResult {
    void onPermissionGetOk(int requestCode);

    void onPermissionGetFaild(int requestCode);
}
