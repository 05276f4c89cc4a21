/*
 * Stand-in for the phone's EGL driver entry point, javax.microedition.khronos.egl.EGLContext:
 * android-all's copy hands out the native EGL implementation, whose class init can't run off a
 * device. getEGL() returns a driver with no GPU behind it: one display with one window config
 * (RGBA 8888, 16-bit depth, 8-bit stencil, no multisampling, OpenGL ES 2 and 3 renderable). The GL
 * calls themselves go to android.opengl.GLES20 (Robolectric's, with the tests' GLES20 shadow), and
 * no context is ever made current: the host drives libGDX's renderer callbacks itself.
 */
package javax.microedition.khronos.egl;

/**
 * Unlike Android's EGLContext, which declares an abstract getGL(), this class has no abstract
 * methods, so EGL_NO_CONTEXT and the driver's other instances need only empty bodies.
 */
public abstract class EGLContext {
    private static final EGL EGL_INSTANCE = new Driver();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    /** The driver's one config, as attribute and value pairs. */
    private static final class Config extends EGLConfig {
        final int[] attributes = {
                EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 8,
                EGL10.EGL_SAMPLE_BUFFERS, 0, EGL10.EGL_SAMPLES, 0,
                // EGL_OPENGL_ES2_BIT | EGL_OPENGL_ES3_BIT_KHR
                EGL10.EGL_RENDERABLE_TYPE, 0x4 | 0x40};

        /** The attribute's value, or -1 if the config has no such attribute. */
        int get(int attribute) {
            for (int i = 0; i < attributes.length; i += 2) {
                if (attributes[i] == attribute)
                    return attributes[i + 1];
            }
            return -1;
        }
    }

    private static final class Driver implements EGL10 {
        private final EGLDisplay display = new EGLDisplay() {
        };
        private final Config config = new Config();
        private boolean initialized;
        private int error = EGL_SUCCESS;

        private boolean fail(int code) {
            error = code;
            return false;
        }

        @Override
        public EGLDisplay eglGetDisplay(Object nativeDisplay) {
            return nativeDisplay == EGL_DEFAULT_DISPLAY ? display : EGL_NO_DISPLAY;
        }

        @Override
        public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
            if (display != this.display)
                return fail(EGL_BAD_DISPLAY);
            initialized = true;
            if (majorMinor != null) {
                majorMinor[0] = 1;
                majorMinor[1] = 4;
            }
            return true;
        }

        @Override
        public boolean eglTerminate(EGLDisplay display) {
            if (display != this.display)
                return fail(EGL_BAD_DISPLAY);
            initialized = false;
            return true;
        }

        /**
         * The one config matches when it has at least the requested sizes and every requested
         * renderable bit; attributes it doesn't describe match any value.
         */
        @Override
        public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
            if (display != this.display)
                return fail(EGL_BAD_DISPLAY);
            if (!initialized)
                return fail(EGL_NOT_INITIALIZED);
            boolean matches = true;
            for (int i = 0; attribList != null && attribList[i] != EGL_NONE; i += 2) {
                int have = config.get(attribList[i]);
                int want = attribList[i + 1];
                if (have < 0)
                    continue;
                matches &= attribList[i] == EGL_RENDERABLE_TYPE ? (have & want) == want : have >= want;
            }
            int found = matches ? 1 : 0;
            if (configs != null) {
                found = Math.min(found, configSize);
                if (found > 0)
                    configs[0] = config;
            }
            numConfig[0] = found;
            return true;
        }

        @Override
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
            if (display != this.display)
                return fail(EGL_BAD_DISPLAY);
            if (config != this.config)
                return fail(EGL_BAD_CONFIG);
            int have = this.config.get(attribute);
            // Any attribute outside the nine listed fails here with EGL_BAD_ATTRIBUTE, even ones
            // such as EGL_CONFIG_ID or EGL_SURFACE_TYPE that a real EGL config always reports.
            if (have < 0)
                return fail(EGL_BAD_ATTRIBUTE);
            value[0] = have;
            return true;
        }

        @Override
        public EGLContext eglGetCurrentContext() {
            return EGL_NO_CONTEXT;
        }

        @Override
        public int eglGetError() {
            int code = error;
            error = EGL_SUCCESS;
            return code;
        }
    }
}
