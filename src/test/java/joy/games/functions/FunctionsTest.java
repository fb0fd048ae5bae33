/*
 * Tests the static helpers in functions against a MainActivity built fresh for each test, so every
 * helper acts through the context that onCreate bound. Results are read back from Robolectric
 * shadows: started intents, the clipboard, the package manager, the vibrator and alert dialogs.
 * The small private helpers wrap those shadows so each test states only the expected outcome.
 */
package joy.games.functions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.file.Files;

import pest.games.SaoLeiNew.BuildConfig;
import pest.games.SaoLeiNew.MainActivity;

/** The static helpers, bound by the start activity. */
@RunWith(RobolectricTestRunner.class)
public class FunctionsTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent started() {
        // Removes and returns the next started intent, or null when none is queued, so each call
        // consumes one.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void assertViewStarted(String url) {
        Intent intent = started();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads only the first item of the primary clip, and throws if no clip was ever set.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A bare PackageInfo is enough for the shadow package manager to report the package as
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screenSizeIsTheDisplaysPixels() {
        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        assertEquals(display.widthPixels, functions.getUIViewWidth());
        assertEquals(display.heightPixels, functions.getUIViewHeight());
    }

    @Test
    public void ownVersionIsReadFromTheManifest() {
        assertEquals(BuildConfig.VERSION_CODE, functions.GetSelfVersionCode());
        assertEquals(BuildConfig.VERSION_NAME, functions.GetSelfVersionName());
    }

    @Test
    public void copiesAnAssetOrFailsOnAMissingOne() throws Exception {
        File file = new File(activity.getCacheDir(), "copy.txt");
        // The asset test.txt must hold the single line asset bytes; a missing asset makes the copy
        // return false rather than throw.
        assertTrue(functions.copyApkFromAssets(activity, "test.txt", file.getPath()));
        assertEquals("asset bytes\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        assertFalse(functions.copyApkFromAssets(activity, "missing.txt", file.getPath()));
    }

    @Test
    public void setsTheClipboardText() {
        // Non-ASCII text checks that the clip keeps the string unchanged.
        functions.setClipboardText("扫雷");
        assertEquals("扫雷", clipboardText());
    }

    @Test
    public void rateOpensOwnStorePage() {
        functions.doRate();
        // The store page uses this app's own package name.
        assertViewStarted("market://details?id=pest.games.SaoLeiNew");
    }

    @Test
    public void opensAnotherAppsStorePage() {
        functions.doOpenStoreUrl("com.example.other");
        assertViewStarted("market://details?id=com.example.other");
    }

    @Test
    public void sharesAScreenshotOnlyWhenStorageIsMounted() {
        // With storage unmounted the share starts nothing, so no intent is queued.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        functions.doShareImage("a.png", "title", "content");
        assertNull(started());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        functions.doShareImage("a.png", "title", "content");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The image is looked up by name under DCIM/Screenshots of external storage; the second
        // argument becomes EXTRA_TEXT and the third EXTRA_SUBJECT.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                "DCIM/Screenshots/a.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("title", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("content", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("image/*", send.getType());
    }

    @Test
    public void tellsWhetherAnAppIsInstalled() {
        install("com.example.other");
        assertTrue(functions.isAppInstalled("com.example.other"));
        assertFalse(functions.isAppInstalled("com.example.missing"));
    }

    @Test
    public void vibratesForTheGivenTime() {
        functions.doShake(300);
        ShadowVibrator vibrator = shadowOf((Vibrator) activity
                .getSystemService(Context.VIBRATOR_SERVICE));
        assertTrue(vibrator.isVibrating());
        // The requested duration in milliseconds reaches the vibrator unchanged.
        assertEquals(300, vibrator.getMilliseconds());
    }

    @Test
    public void opensAWebPage() {
        functions.doOpenUrl("https://example.com/page");
        assertViewStarted("https://example.com/page");
    }

    @Test
    public void shopLinkOpensTheAppOrTheWeb() {
        install("com.taobao.taobao");
        // With the shop app installed, this text is copied to the clipboard and the app's welcome
        // screen is launched.
        functions.doRunTaobao("【手机淘宝】abc");
        assertEquals("【手机淘宝】abc", clipboardText());
        assertEquals("com.taobao.tao.welcome.Welcome", started().getComponent().getClassName());

        functions.doRunTaobao("s.example.com/item");
        assertViewStarted("http://s.example.com/item");
    }

    @Test
    public void shopLinkWithoutTheAppSaysSo() {
        // Without the app installed the same text only shows an alert and launches nothing.
        functions.doRunTaobao("【手机淘宝】abc");
        assertEquals("您的手机没有安装[手机淘宝]客户端,请安装后再试!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertNull(started());
    }
}
