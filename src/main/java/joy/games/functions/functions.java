/*
 * Static helpers that a game calls into for Android services: screen size, its own version,
 * clipboard, saving and sharing images, store and web links, vibration and launching another app.
 * Every helper reads the activity stored by init, so init must be called before any of them. The
 * lazily created singleton from getInstance acts as the callback for permission requests and as a
 * broadcast receiver. As a receiver it reacts only to package-added broadcasts delivered with the
 * stored activity as context, and offers to open the text-to-speech settings.
 */
package joy.games.functions;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import joy.games.IPermissionGetResult;

public class functions extends BroadcastReceiver implements IPermissionGetResult {
    /**
     * Activity used for context, system services and starting intents by every static helper; null
     * until init.
     */
    static Activity _context;

    public static void init(Activity ctx) {
        _context = ctx;
    }

    private static functions _instance;

    /**
     * The single instance is what copyToPhoto hands to the permission request as its result
     * callback.
     */
    public static functions getInstance() {
        if (_instance == null) {
            _instance = new functions();
        }
        return _instance;
    }

    /**
     * 获取当前屏幕的宽度,像素
     *
     */
    public static int getUIViewWidth() {
        // A fresh View is created only to call getWindowVisibleDisplayFrame; the width is the
        // frame's right minus left.
        Rect frame = new Rect();
        View view = new View(_context);
        view.getWindowVisibleDisplayFrame(frame);

        return frame.width();
    }

    /**
     * 获取当前屏幕的高度,像素
     *
     */
    public static int getUIViewHeight() {
        // Same frame query as the width helper, returning bottom minus top.
        Rect frame = new Rect();
        View view = new View(_context);
        view.getWindowVisibleDisplayFrame(frame);

        return frame.height();
    }

    /**
     * From API 28 the long version code is read, otherwise the older int field; if the lookup
     * fails it is logged and 0 is returned.
     */
    public static int GetSelfVersionCode() {
        long versionCode = 0;
        try {
            Context context = _context.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    _context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = packInfo.getLongVersionCode();
            } else {
                versionCode = packInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        // The cast keeps only the low 32 bits, so a long code of 0x100000007 (major version 1 in
        // the high half) comes back as 7.
        return (int) versionCode;
    }

    /**
     * Returns an empty string when the package lookup fails.
     */
    public static String GetSelfVersionName() {
        String vname = "";
        try {
            Context context = _context.getApplicationContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(
                    _context.getPackageName(), 0);
            vname = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }

        return vname;
    }

    // 将assets中的文件复制到指定路径
    public static boolean copyApkFromAssets(Context context, String fileName,
                                            String path) {
        boolean copyIsFinish = false;
        try {
            InputStream is = context.getAssets().open(fileName);
            File file = new File(path);
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;
    }

    public static void setClipboardText(final String source) {
        ClipboardManager clipboard = (ClipboardManager) _context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // "Label" is the clip's description; only source is the copied text.
        ClipData clip = ClipData.newPlainText("Label", source);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Returns false right after requesting the first missing permission, so the caller has to call
     * again once it is granted. Otherwise the image is inserted into MediaStore with a fixed title
     * and description, a rescan of the path is started, and true is returned.
     */
    public static boolean copyToPhoto(String path, String name) {
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Read is checked before write, and only the first missing one is requested, with request
        // code 10001.
        for (String permission : permissions) {
            if (!MyPermission.getInstance().isHavePermission(permission)) {
                MyPermission.getInstance().doRequestPermission(permission,
                        10001,
                        functions.getInstance());
                return false;
            }
        }

        try {
            // A missing file is logged and returns false, with nothing to scan.
            MediaStore.Images.Media.insertImage(_context.getContentResolver(),
                    path, "title", "description");
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
            return false;
        }

        // 需要动态地使系统重新扫描系统相册，从而将最新下载到本地的文件显示到手机相册里面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 在4.4以上高版本中使用如下

            // The scan runs asynchronously; the broadcast is sent from the callback with the
            // content URI the scanner produced.
            MediaScannerConnection.scanFile(_context,
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            _context.sendBroadcast(mediaScanIntent);
                        }
                    });
        } else {
            // 老版本使用方法

            _context.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_MOUNTED,
                    Uri.parse("file://" + path)));
        }

        return true;
    }

    /**
     * Opens this app's own store page through the market scheme; startActivity throws
     * ActivityNotFoundException if nothing handles it.
     */
    public static void doRate() {
        String url = "market://details?id=" + _context.getPackageName();

        Intent goMarket = new Intent(Intent.ACTION_VIEW);
        goMarket.setData(Uri.parse(url));
        _context.startActivity(goMarket);
    }

    /**
     * Same store link as doRate, but for the given package name.
     */
    public static void doOpenStoreUrl(String packagename) {
        String url = "market://details?id=" + packagename;

        Intent goMarket = new Intent(Intent.ACTION_VIEW);
        goMarket.setData(Uri.parse(url));
        _context.startActivity(goMarket);
    }

    // imagePath 为 /DCIM/Screenshots/ 目录下的图片文件名
    // title 作为分享文本，content 作为分享主题
    public static void doShareImage(String imagePath, String title,
                                    String content) {
        String sdCardPath = null;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sdCardDir = Environment.getExternalStorageDirectory().getAbsolutePath();
            if (sdCardDir == null) {
                return;
            }

            sdCardPath = sdCardDir + "/DCIM/Screenshots/";
        }
        if (sdCardPath == null) {
            return;
        }

        Log.e("111", "shareimg:" + imagePath);

        Intent intent = new Intent(Intent.ACTION_SEND);

        // NEW_TASK allows the send intent to start outside the current task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(sdCardPath
                + imagePath)));
        intent.putExtra(Intent.EXTRA_TEXT, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, content);

        intent.setType("image/*");
        _context.startActivity(Intent.createChooser(intent, "分享"));
    }

    // 判断指定名称app是否安装
    public static boolean isAppInstalled(String packageName) {
        PackageManager packageManager = _context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Vibrates for ms milliseconds; the int is widened to the long the platform call takes.
     */
    public static void doShake(int ms) {
        Vibrator vibrator = (Vibrator) _context
                .getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(ms);
    }

    /**
     * Uri.parse does not validate, so a malformed url only fails when startActivity finds no
     * handler.
     */
    public static void doOpenUrl(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);

        _context.startActivity(intent);
    }

    /**
     * Returns an empty string whatever is installed.
     */
    public static String GetInstallApps() {
        String appsString = "";

        return appsString;
    }

    public static void doRunTaobao(final String url) {

        if (isAppInstalled("com.taobao.taobao")) {
            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (url.contains("手机淘宝")) {
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");

                        // 获取系统剪贴板对象
                        ClipboardManager clipboard = (ClipboardManager) _context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将url传入剪贴板中
                        clipboard.setPrimaryClip(ClipData.newPlainText(null, url));

                        Uri content_url = Uri.parse("taobao://");

                        intent.setData(content_url);
                        intent.setClassName("com.taobao.taobao",
                                "com.taobao.tao.welcome.Welcome");
                        _context.startActivity(intent);
                    } else {
                        doOpenUrl("http://" + url);
                    }
                }
            });
        } else {
            if (_context == null) {
                Log.e("111", "doRunTaobao error _context == null ");
                return;
            }

            _context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                    builder.setTitle("您的手机没有安装[手机淘宝]客户端,请安装后再试!");
                    builder.show();

                }
            });
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Identity comparison: broadcasts delivered with any other context are ignored.
        if (context != _context)
            return;

        // A newly added package is taken to be a speech engine, and the user is pointed to the
        // settings to make it the default.
        if ("android.intent.action.PACKAGE_ADDED".equals(intent.getAction())) {

            AlertDialog.Builder builder = new AlertDialog.Builder(_context);
            builder.setTitle("提示");
            builder.setMessage("语音引擎安装完成,请在设置中将'度秘语音引擎3.0'设置为默认语音引擎!");
            builder.setNeutralButton("去设置",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent settingsIntent = new Intent(
                                    "com.android.settings.TTS_SETTINGS");
                            _context.startActivity(settingsIntent);
                        }
                    });

            builder.show();

        }
    }

    /**
     * Permission results are ignored here, so nothing retries copyToPhoto after a grant.
     */
    @Override
    public void onPermissionGetOk(int requestCode) {

    }

    @Override
    public void onPermissionGetFaild(int requestCode) {

    }

    /**
     * 获得meta-data 参数
     */
    private boolean getMetaDataValueBool(String metaKey) {

        PackageManager packageManager = _context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(_context.getPackageName(),
                            PackageManager.GET_META_DATA);

            return applicationInfo.metaData.getBoolean(metaKey);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return false;

    }

    /**
     * Integer counterpart of the boolean reader; a failed lookup or missing key gives 0.
     */
    private int getMetaDataValueInt(String metaKey) {

        PackageManager packageManager = _context.getPackageManager();
        try {
            ApplicationInfo applicationInfo = packageManager
                    .getApplicationInfo(_context.getPackageName(),
                            PackageManager.GET_META_DATA);

            return applicationInfo.metaData.getInt(metaKey);

        } catch (Exception e) {

            e.printStackTrace();

        }

        return 0;

    }
}
