/*
 * Drives a Robolectric-built libGDX activity by hand. The constructor creates and sizes the GL
 * surface through AndroidGraphics' renderer callbacks. Every later frame calls onDrawFrame on the
 * test thread and then moves the main looper on by the real time elapsed since start. Frame pacing
 * (lastFrameNanos), the looper clock (looperMillis) and time() (startNanos) all read
 * System.nanoTime, so they stay in step. Touches are queued on the main handler and only reach the
 * activity when the looper next runs after a frame. Lifecycle calls that libGDX blocks on go
 * through withGlThread, which draws frames from a second thread while the test thread waits.
 */
package com.vellelia.game10;

import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import server.GameServer;

/**
 * The Android host for tests: launches the game's activity under Robolectric on a 1080x1920 phone
 * and plays the parts of the phone that Robolectric leaves out. The EGL driver stand-in
 * (stubs/.../javax/microedition/khronos/egl) lets libGDX build its GLSurfaceView; GLSurfaceView's
 * own GL thread then waits for a surface that never comes, so this host calls libGDX's renderer
 * callbacks itself, on the calling (main) thread, and runs the main looper between frames.
 *
 * <pre>
 * &#64;RunWith(RobolectricTestRunner.class)   // robolectric.properties adds ShadowGLES20Driver, the
 *                                       // GL driver's side of android.opengl.GLES20
 *
 * GameHost host = GameHost.start();  // AndroidLauncher created, started and resumed (setup()),
 *                                    // its GL surface created and sized: the game's create() ran;
 *                                    // the config stand-in server runs unless game10.config.url is set
 * host.behindIntegrityChecks();      // gameplay tests: messages 150-152 no longer reach AndroidLauncher
 * host.frames(60);                   // 60 frames at a phone's pace (60 fps, real time), the main
 *                                    // looper run after each up to the time that has passed
 * host.seconds(2.5f);                // frames for 2.5 s; host.until(4) draws until time() is 4
 * host.tap(540, 1500);               // finger down at the screen point (pixels, y down), held 6 frames, up
 * host.press(540, 1500); host.seconds(1); host.release(540, 1500);   // hold for 1 s
 * host.launcher();                   // the AndroidLauncher (GameHost.launch(cls): any AndroidApplication)
 * host.time();                       // seconds since the surface was created (the game's create())
 * host.waitFor(5, () -> done);       // frames until done holds; false after 5 s or once finished
 * host.pause(); host.resume(); host.destroy();   // lifecycle, with the GL thread's side answered
 * host.finished();                   // the activity finished (Gdx.app.exit(), finish()) and was
 *                                    // taken through pause, stop and destroy
 * </pre>
 * Touches are posted to the main looper and dispatched through the activity's window to the game
 * view (or a view the launcher laid over it), as a phone delivers them; the next frame hands them
 * to the game's InputProcessor. A dialog's window takes none: press its buttons
 * (AlertDialog.getButton(...).performClick()).
 * <p>
 * Whatever the looper runs (handler messages, posted runnables) and whatever a frame runs throws
 * into the caller: e.g. a message that throws (AndroidLauncher's integrity check 152) ends
 * frames() with that exception. Once the activity is finishing, the next frame takes it through
 * pause, stop and destroy instead of drawing, and frames() draws no more. The game's timers read
 * the real clock, so the host keeps the looper's clock in step with it. The game keeps most of its
 * state in statics, which outlive a test in the same JVM.
 */
public final class GameHost {
    /**
     * 360x640 dp at xxhdpi (3x) gives the 1080x1920 pixel screen.
     */
    public static final String PHONE = "w360dp-h640dp-xxhdpi";
    /**
     * Integer division gives 16,666,666 ns per frame, the 60 fps pace.
     */
    public static final long FRAME_NANOS = 1_000_000_000L / 60;
    /**
     * Six frames at 60 fps hold a tap down for about 100 ms.
     */
    public static final int TAP_FRAMES = 6;

    public final ActivityController<? extends AndroidApplication> controller;
    public final AndroidApplication activity;
    public final AndroidGraphics graphics;
    public final View view;
    private final GL10 gl;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final long startNanos;
    /**
     * The start of the last frame, from which the next frame's wait is measured.
     */
    private long lastFrameNanos;
    /**
     * How far the main looper has been advanced, in ms since start; it never goes backwards.
     */
    private long looperMillis;
    /**
     * The down time of the last press, which the matching release event carries as well.
     */
    private long downTime;
    /**
     * Set by destroy(), after which frames(), seconds() and until() draw nothing.
     */
    private boolean finished;

    private GameHost(Class<? extends AndroidApplication> activityClass) {
        // The qualifiers are set before the activity is built, so its resources and display
        // metrics are those of the phone.
        RuntimeEnvironment.setQualifiers(PHONE);
        controller = Robolectric.buildActivity(activityClass).setup();
        activity = controller.get();
        graphics = (AndroidGraphics) activity.getGraphics();
        view = graphics.getView();
        // Only glGetString reaches the GLES20 driver, so libGDX's version and extension queries
        // get real answers; every other GL10 call does nothing and returns 0, false or null.
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("glGetString"))
                        return GLES20.glGetString((Integer) args[0]);
                    Class<?> type = method.getReturnType();
                    return type == int.class ? 0 : type == boolean.class ? false : null;
                });
        // GLSurfaceView chooses the config for the surface it makes: here, the driver's first one
        // that renders OpenGL ES 2.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] configs = new EGLConfig[1];
        egl.eglInitialize(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY), null);
        egl.eglChooseConfig(egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY),
                new int[]{EGL10.EGL_RENDERABLE_TYPE, 4, EGL10.EGL_NONE}, configs, 1, new int[1]);
        // The view may not be laid out yet and report 0, so the display metrics supply 1080x1920
        // instead.
        int width = view.getWidth() > 0 ? view.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : activity.getResources().getDisplayMetrics().heightPixels;
        // time() counts from here, just before the game's create() runs inside onSurfaceCreated.
        startNanos = System.nanoTime();
        graphics.onSurfaceCreated(gl, configs[0]);
        graphics.onSurfaceChanged(gl, width, height);
        lastFrameNanos = System.nanoTime();
        // Runs whatever create() posted to the main looper before the first frame is drawn.
        runLooper();
    }

    /**
     * Launches the game, AndroidLauncher. Unless a test or run has set game10.config.url, the
     * config stand-in server (stubs/server, country US) is started first, so no launch reaches an
     * outside address.
     */
    public static GameHost start() {
        if (System.getProperty("game10.config.url") == null) {
            try {
                new GameServer(new File("stubs/server"), "US", 0).start().applySettings();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return launch(AndroidLauncher.class);
    }

    /** Launches an activity that extends libGDX's AndroidApplication. */
    public static GameHost launch(Class<? extends AndroidApplication> activityClass) {
        return new GameHost(activityClass);
    }

    public AndroidLauncher launcher() {
        return (AndroidLauncher) activity;
    }

    /**
     * Gameplay tests begin behind the integrity checks: hands LauncherBridge a handler of the
     * test's own that passes every message but 150-152 on to AndroidLauncher's handler.
     */
    public GameHost behindIntegrityChecks() {
        // The launcher's current handler is captured here, so this must be called after the launch
        // that set it.
        Handler launcherHandler = LauncherBridge.handler;
        LauncherBridge.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Messages 150 to 152 are dropped; every other one is handed straight on to the
                // launcher's handler during this delivery.
                if (message.what < 150 || message.what > 152)
                    launcherHandler.dispatchMessage(message);
            }
        };
        return this;
    }

    /** Draws frames until the condition holds, the seconds pass or the activity finishes. */
    public boolean waitFor(float seconds, BooleanSupplier condition) {
        float end = time() + seconds;
        while (!condition.getAsBoolean() && time() < end && !finished())
            frames(1);
        // The condition is checked once more, so one that comes true on the deadline still returns
        // true.
        return condition.getAsBoolean();
    }

    /** Seconds since the start: since the surface was created and the game's create() ran. */
    public float time() {
        return (System.nanoTime() - startNanos) / 1e9f;
    }

    public boolean finished() {
        return finished;
    }

    /** Draws n frames, fewer if the activity finishes. */
    public GameHost frames(int n) {
        for (int i = 0; i < n && !finished; i++)
            frame();
        return this;
    }

    /** Draws frames until the given seconds have passed, or the activity finishes. */
    public GameHost seconds(float seconds) {
        return until(time() + seconds);
    }

    /** Draws frames until time() reaches the given second, or the activity finishes. */
    public GameHost until(float second) {
        // For example, seconds(1) draws about 60 frames, since each frame waits out FRAME_NANOS.
        while (!finished && time() < second)
            frame();
        return this;
    }

    public GameHost press(float x, float y) {
        // Android pairs a gesture's events by down time, so it is kept for the release.
        downTime = SystemClock.uptimeMillis();
        return touch(MotionEvent.ACTION_DOWN, x, y);
    }

    public GameHost release(float x, float y) {
        return touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Presses, holds for TAP_FRAMES frames and releases. */
    public GameHost tap(float x, float y) {
        press(x, y);
        frames(TAP_FRAMES);
        return release(x, y);
    }

    public GameHost pause() {
        // libGDX's pause waits for the GL thread to run its part, so it needs the helper thread.
        withGlThread(controller::pause);
        return this;
    }

    public GameHost resume() {
        controller.resume();
        return this;
    }

    public GameHost destroy() {
        withGlThread(() -> controller.pause().stop().destroy());
        // Set after the lifecycle calls, so the frame loops stop at their next check.
        finished = true;
        return this;
    }

    private GameHost touch(int action, float x, float y) {
        // The event is created now but dispatched only when the looper runs after a frame. It is
        // recycled after dispatch, which returns it to MotionEvent's pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        mainHandler.post(() -> {
            activity.dispatchTouchEvent(event);
            event.recycle();
        });
        return this;
    }

    private void frame() {
        // A finishing activity is taken through destroy instead of drawing, which marks the host
        // finished.
        if (activity.isFinishing()) {
            destroy();
            return;
        }
        // Sleeps out the rest of 1/60 s. If the last frame began 10 ms ago, the wait is about 6.7
        // ms; a frame that ran long gets no sleep.
        long wait = lastFrameNanos + FRAME_NANOS - System.nanoTime();
        if (wait > 0) {
            try {
                Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // The timestamp is taken before drawing, so the draw's own time counts toward the next
        // interval.
        lastFrameNanos = System.nanoTime();
        graphics.onDrawFrame(gl);
        runLooper();
    }

    /** Runs the main looper up to the time that has passed since the start. */
    private void runLooper() {
        long now = (System.nanoTime() - startNanos) / 1_000_000;
        // Idles only forward. With looperMillis at 1000 and now at 1016, it runs everything due in
        // those 16 ms; if now is not ahead, it idles for 0.
        ShadowLooper.shadowMainLooper().idleFor(Duration.ofMillis(Math.max(0, now - looperMillis)));
        looperMillis = Math.max(looperMillis, now);
    }

    /**
     * Runs a lifecycle call on this thread while a stand-in GL thread draws frames whenever this
     * thread waits: libGDX's pause and destroy wait for the GL thread to run them.
     */
    private void withGlThread(Runnable lifecycle) {
        Thread main = Thread.currentThread();
        AtomicBoolean done = new AtomicBoolean();
        Thread glThread = new Thread(() -> {
            while (!done.get()) {
                Thread.State state = main.getState();
                if (state == Thread.State.WAITING || state == Thread.State.TIMED_WAITING)
                    graphics.onDrawFrame(gl);
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // An interrupt ends the helper's loop.
                    return;
                }
            }
        }, "GLThread (host)");
        glThread.start();
        try {
            lifecycle.run();
        } finally {
            done.set(true);
            try {
                glThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
