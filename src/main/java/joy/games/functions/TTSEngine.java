/*
 * Wraps one Android TextToSpeech engine behind static methods, with a single instance of this
 * class serving only as its init listener. Init stores the activity and builds the engine, and
 * doReadText stops any current speech and flushes in new text, rebuilding the engine if it has
 * been cleared. When initialization reports failure, onInit shows a dialog whose every exit shuts
 * the engine down and nulls it, so the next read tries again. Init must run first, since building
 * the engine and showing the dialog both use the stored activity.
 */
package joy.games.functions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

public class TTSEngine implements TextToSpeech.OnInitListener {
    /**
     * Context for every engine built here and host for the failure dialog; null until Init runs.
     */
    private static Activity _context;
    /**
     * Current engine, null before Init and after releaseTTS; all static methods share it.
     */
    private static TextToSpeech _tts;
    static TTSEngine _instance;

    /**
     * Created lazily and then reused, so every engine built here reports to the same listener.
     */
    public static TTSEngine getInstance() {
        if (_instance == null) {
            _instance = new TTSEngine();
        }
        return _instance;
    }

    public static void Init(Activity activity) {
        _context = activity;

        // Shutting down the previous engine first keeps a repeated Init from leaving an old engine
        // bound.
        releaseTTS();
        _tts = new TextToSpeech(_context, TTSEngine.getInstance());
    }

    /**
     * The stop followed by QUEUE_FLUSH means each call cuts off whatever was being spoken.
     */
    public static void doReadText(String txt) {
        doStopReadText();
        // The engine is null again after the user closes the failure dialog in any way, so reading
        // creates a fresh one and retries initialization.
        if (_tts == null) {
            _tts = new TextToSpeech(_context, TTSEngine.getInstance());
        }

        if (_tts != null) {
            _tts.speak(txt, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    public static void doStopReadText() {
        if (_tts != null) {
            _tts.stop();
        }
    }

    /**
     * Same rebuild as Init but keeps the stored activity, so Init must already have run.
     */
    public static void doInitTTS() {
        releaseTTS();
        _tts = new TextToSpeech(_context, TTSEngine.getInstance());
    }

    /** Shuts the engine down, releasing its service binding, and clears it. */
    private static void releaseTTS() {
        if (_tts != null) {
            _tts.shutdown();
            _tts = null;
        }
    }

    public static boolean isInstallEngine() {
        return false;
    }

    public static void doInstallEngine() {
    }

    /**
     * AlertDialog has to be built and shown on the UI thread, hence the post through
     * runOnUiThread.
     */
    public static void doShowNotInstallDlg() {
        _context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);
                builder.setTitle("提示");
                builder.setMessage("您的手机没有可用的语音引擎,无法使用朗读功能");
                builder.setNegativeButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The settings action string opens the system text-to-speech settings,
                        // after which the failed engine is dropped.
                        Intent settingsIntent = new Intent(
                                "com.android.settings.TTS_SETTINGS");
                        _context.startActivity(settingsIntent);
                        releaseTTS();
                    }
                });
                builder.setNeutralButton("好的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        releaseTTS();
                    }
                });
                // Backing out of the dialog clears the failed engine too.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        releaseTTS();
                    }
                });

                builder.show();
            }
        });
    }

    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            doShowNotInstallDlg();
        }
    }
}
