/*
 * Stand-in for the phone's javax.microedition.khronos.egl.EGL10 (android-all's copy builds its
 * constants from the native EGL implementation, which can't load off a device). It keeps the four
 * object constants, the int constants the driver in EGLContext reads, and the methods libGDX's
 * AndroidGraphics calls. The other int constants are inlined by javac into their callers.
 */
package javax.microedition.khronos.egl;

public interface EGL10 extends EGL {
    /**
     * A fresh Object here, while Android's EGL10 defines EGL_DEFAULT_DISPLAY as null; the driver
     * compares it by identity, so only this exact reference gets its display.
     */
    Object EGL_DEFAULT_DISPLAY = new Object();
    EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {
    };
    EGLContext EGL_NO_CONTEXT = new EGLContext() {
    };
    EGLSurface EGL_NO_SURFACE = new EGLSurface() {
    };

    int EGL_SUCCESS = 0x3000;
    int EGL_NOT_INITIALIZED = 0x3001;
    int EGL_BAD_ATTRIBUTE = 0x3004;
    int EGL_BAD_CONFIG = 0x3005;
    int EGL_BAD_DISPLAY = 0x3008;
    int EGL_ALPHA_SIZE = 0x3021;
    int EGL_BLUE_SIZE = 0x3022;
    int EGL_GREEN_SIZE = 0x3023;
    int EGL_RED_SIZE = 0x3024;
    int EGL_DEPTH_SIZE = 0x3025;
    int EGL_STENCIL_SIZE = 0x3026;
    int EGL_SAMPLES = 0x3031;
    int EGL_SAMPLE_BUFFERS = 0x3032;
    int EGL_NONE = 0x3038;
    int EGL_RENDERABLE_TYPE = 0x3040;

    EGLDisplay eglGetDisplay(Object nativeDisplay);

    boolean eglInitialize(EGLDisplay display, int[] majorMinor);

    boolean eglTerminate(EGLDisplay display);

    boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig);

    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);

    EGLContext eglGetCurrentContext();

    int eglGetError();
}
