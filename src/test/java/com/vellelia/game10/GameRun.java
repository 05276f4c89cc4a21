/*
 * Runs the real app launch under Robolectric from a short text script and prints a timeline of
 * everything that changed. play saves three system properties and starts a local config server. It
 * then launches the launcher activity through GameHost and wraps LauncherBridge.handler, so every
 * message the game posts is printed and recorded before the original handler gets it. The script
 * loop advances one frame at a time up to each step's second and calls report after every frame.
 * report compares the log buffer, started activities, the newest dialog and a reflected state
 * string with what it printed before. However the run ends, the server is stopped and the
 * properties are restored before the closing line.
 */
package com.vellelia.game10;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.GameServer;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the game the way its users start it, AndroidLauncher on GameHost's phone,
 * plays a short touch script and prints the run.
 * <pre>
 * mvn -q test -Dtest=GameRun -Dscript="2 tap 600 960; 8 end"
 * </pre>
 * The script is a list of "SECONDS ACTION [X Y]" separated by ';'. SECONDS count from the game's
 * first frame; X and Y are pixels of the 1080x1920 screen (y down). Actions: tap (down, 0.1 s,
 * up), press (finger down and held), release (finger up), end. Without -Dscript the default
 * script runs; it reaches the game screen. The config stand-in server (stubs/server) serves the
 * config and answers the country lookup with -Dcountry (default US).
 * <p>
 * The run prints, each line with its second: what the app and its stand-ins log through
 * android.util.Log (analytics events, ad, consent and store calls), each message the game posts
 * to the launcher, each link opened and dialog shown, the game's screen (and the game screen's
 * state), stage, score and coins whenever they change; then how the run ended.
 * <p>
 * The integrity checks (AndroidLauncher messages 150-152) stay in force. This build's package,
 * com.vellelia.stack.breaker, fails all three, so a run ends where they end it: starting a level
 * (message 151) and completing one (150) exit the game, failing one (152) throws. The run says
 * which check ended it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameRun {
    /**
     * Taps near the screen's middle at 2 s and stops at 8 s; GameRunTest expects this to get past
     * the intro to the game screen.
     */
    public static final String DEFAULT_SCRIPT = "2 tap 600 960; 8 end";
    /** Tags Robolectric itself logs under, left out of the run. */
    private static final List<String> ROBOLECTRIC_TAGS = Arrays.asList("LifecycleMonitor", "OverlayConfig", "WindowOnBackDispatcher");

    /**
     * Every printed line goes here, so a test can pass a buffer instead of standard output.
     */
    private final PrintStream out;
    private GameHost host;
    /**
     * Count of ShadowLog entries already printed; report resumes from here, so each entry prints
     * once across all calls.
     */
    private int logsShown;
    /**
     * Starts empty, so the first report always prints the state.
     */
    private String state = "";
    /**
     * The last dialog printed; a dialog prints again only when a different one becomes the newest.
     */
    private Dialog dialog;
    /**
     * The what of the last message the wrapping handler saw; MIN_VALUE means none yet, which
     * integrityCheck treats as outside 150-152.
     */
    private int lastMessage = Integer.MIN_VALUE;

    GameRun(PrintStream out) {
        this.out = out;
    }

    public GameRun() {
        this(System.out);
    }

    @Test
    public void run() throws IOException {
        play(System.getProperty("script", DEFAULT_SCRIPT), System.getProperty("country", "US"));
    }

    /** Plays the script and returns the host, for a test to look at what the run left. */
    GameHost play(String script, String country) throws IOException {
        // These values are saved before the server starts, so the loop after the run can put each
        // back (clearing the ones that were unset) and later runs in the same JVM see the old
        // settings.
        String[] settings = {"game10.config.url", "game10.country.url", "game10.probe.host"};
        String[] before = new String[settings.length];
        for (int i = 0; i < settings.length; i++)
            before[i] = System.getProperty(settings[i]);
        // The server is started and its settings applied before the launch, so the launcher's
        // config requests can reach it.
        GameServer server = new GameServer(new File("stubs/server"), country, 0).start().applySettings();
        out.println("run: AndroidLauncher on a " + GameHost.PHONE + " phone, config server " + server.getAddress()
                + " (country " + country + "), script \"" + script + "\"");
        String end;
        try {
            host = GameHost.launch(AndroidLauncher.class);
            out.println("      package " + host.activity.getPackageName() + ", screen "
                    + host.view.getWidth() + "x" + host.view.getHeight());
            // The original handler is kept so the wrapper can pass each message on unchanged;
            // without it the launcher would never act on the game's messages, the integrity checks
            // included.
            Handler launcherHandler = LauncherBridge.handler;
            // Passes every message on as it comes, printing it first.
            LauncherBridge.handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message message) {
                    // Recorded before dispatch, because dispatch may finish the activity or throw,
                    // and integrityCheck reads this value afterwards.
                    lastMessage = message.what;
                    say("game -> launcher: message " + message.what + " arg1=" + message.arg1
                            + (message.obj != null ? " obj=" + message.obj : ""));
                    launcherHandler.dispatchMessage(message);
                }
            };
            // Prints the state right after launch, before any frame has run.
            report();
            end = null;
            for (String item : script.split(";")) {
                String[] word = item.trim().split("\\s+");
                // Entries with fewer than two words, such as the empty one after a trailing ';',
                // are skipped.
                if (word.length < 2)
                    continue;
                // For "2 tap 600 960", second is 2.0: frames run one by one until host.time()
                // reaches 2.0 or the activity finishes, and each frame is reported.
                float second = Float.parseFloat(word[0]);
                while (!host.finished() && host.time() < second) {
                    host.frames(1);
                    report();
                }
                // The game may exit while frames run; the exit text is then set after the loop.
                if (host.finished())
                    break;
                // "end" has no coordinates, so it is checked before words 2 and 3 are parsed.
                if (word[1].equals("end")) {
                    end = "script ended at " + word[0] + " s, the game still running";
                    break;
                }
                float x = Float.parseFloat(word[2]), y = Float.parseFloat(word[3]);
                say(word[1] + " " + word[2] + "," + word[3]);
                if (word[1].equals("tap")) {
                    host.press(x, y);
                    // Holds the finger down for TAP_FRAMES frames, reporting each one, and stops
                    // early if the game exits; the release is still sent.
                    for (int i = 0; i < GameHost.TAP_FRAMES && !host.finished(); i++) {
                        host.frames(1);
                        report();
                    }
                    host.release(x, y);
                } else if (word[1].equals("press")) {
                    host.press(x, y);
                } else if (word[1].equals("release")) {
                    host.release(x, y);
                } else {
                    throw new IllegalArgumentException("unknown action in script: " + item);
                }
            }
            if (end == null && !host.finished())
                end = "script ran out, the game still running";
            // An exit overwrites any earlier end text and appends which integrity check was the
            // last message, if any.
            if (host.finished())
                end = "the game exited (the activity finished)" + integrityCheck();
        } catch (RuntimeException | Error e) {
            // host is still null if the launch itself threw, so there is nothing to report or
            // check.
            if (host != null)
                report();
            end = "the game stopped on " + e + (host != null ? integrityCheck() : "");
            StackTraceElement[] trace = e.getStackTrace();
            for (int i = 0; i < Math.min(4, trace.length); i++)
                out.println("        at " + trace[i]);
        }
        // Runs after both the normal and the caught path, so the properties are restored either
        // way.
        server.stop();
        for (int i = 0; i < settings.length; i++) {
            if (before[i] == null)
                System.clearProperty(settings[i]);
            else
                System.setProperty(settings[i], before[i]);
        }
        // Prints time 0 when the launch never produced a host.
        out.println(String.format(Locale.ROOT, "%6.2fs ended: %s", host != null ? host.time() : 0f, end));
        return host;
    }

    /**
     * Gives a suffix only when the last message was 150, 151 or 152. For example, 151 yields " at
     * integrity check 151: the package ... fails it ..."; any other value, or none, yields an
     * empty string.
     */
    private String integrityCheck() {
        if (lastMessage < 150 || lastMessage > 152)
            return "";
        return " at integrity check " + lastMessage + ": the package " + host.activity.getPackageName()
                + " fails it, and the checks stay in force, so the run ends here";
    }

    /**
     * Prefixes each line with the game time to two decimals; Locale.ROOT keeps a '.' decimal point
     * whatever the default locale is. host must already be set.
     */
    private void say(String line) {
        out.println(String.format(Locale.ROOT, "%6.2fs %s", host.time(), line));
    }

    /** Prints what changed since the last frame. */
    private void report() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Walks only the entries added since the last call; Robolectric's own tags are skipped but
        // still counted as shown.
        for (; logsShown < logs.size(); logsShown++) {
            ShadowLog.LogItem item = logs.get(logsShown);
            if (ROBOLECTRIC_TAGS.contains(item.tag))
                continue;
            // The letter comes from the priority minus 2, clamped to 0..5, used as an index into
            // "VDIWEA". For example, Log.WARN (5) gives index 3, 'W', and Log.ERROR (6) gives 'E'.
            say("log " + "VDIWEA".charAt(Math.max(0, Math.min(5, item.type - 2))) + "/" + item.tag + ": " + item.msg.trim()
                    + (item.throwable != null ? " (" + item.throwable + ")" : ""));
        }
        Intent intent;
        // getNextStartedActivity takes each started intent off Robolectric's queue, so every
        // opened link prints exactly once.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            say("link opened: " + intent.getAction() + " " + intent.getDataString()
                    + (intent.hasExtra(Intent.EXTRA_TEXT) ? " text=" + intent.getStringExtra(Intent.EXTRA_TEXT) : ""));
        }
        // Only the newest dialog is visible here, so if several open between two reports, only the
        // last one prints. An AlertDialog shows its title and message with newlines flattened; any
        // other dialog shows its class name.
        Dialog latest = ShadowDialog.getLatestDialog();
        if (latest != null && latest != dialog) {
            dialog = latest;
            say(("dialog shown: " + (latest instanceof AlertDialog ? shadowOf((AlertDialog) latest).getTitle()
                    + " - " + shadowOf((AlertDialog) latest).getMessage() : latest.getClass().getSimpleName())).replace('\n', ' '));
        }
        // The state line prints only when some part of it differs from the last one printed.
        String now = gameState();
        if (!now.equals(state)) {
            state = now;
            say("game: " + now);
        }
    }

    /**
     * Reads GameContext's static screen field reflectively, using a null owner. For a GameScreen
     * it adds screenState and phase, then always adds stage, score and coins. The result looks
     * like "screen=GameScreen state=… phase=… stage=… score=… coins=…".
     */
    private static String gameState() {
        Object screen = field(GameContext.class, null, "screen");
        StringBuilder text = new StringBuilder("screen=")
                .append(screen != null ? screen.getClass().getSimpleName() : "none");
        if (screen instanceof GameScreen) {
            text.append(" state=").append(field(GameScreen.class, screen, "screenState"))
                    .append(" phase=").append(field(GameScreen.class, screen, "phase"));
        }
        return text.append(" stage=").append(GameState.stage.get())
                .append(" score=").append(GameState.score.get())
                .append(" coins=").append(GameState.coins.get()).toString();
    }

    /**
     * Returns "?" instead of throwing when the field is missing or unreadable, so the report shows
     * "?" rather than ending the run; pass a null owner for static fields.
     */
    private static Object field(Class<?> type, Object owner, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            return "?";
        }
    }
}
