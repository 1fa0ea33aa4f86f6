// Stand-in for the device's EGL context class, ahead of android-all on the class path: getEGL()
// answers with a display that has one config, on which contexts are made current and destroyed.
// The renderer name comes from the GLES10 shadow (gpu.ShadowGLES10).
package javax.microedition.khronos.egl;

public abstract class EGLContext {
    private static final EGLDisplay DISPLAY = new EGLDisplay() {};
    private static final EGLConfig CONFIG = new EGLConfig() {};

    public static EGL getEGL() {
        return new EGL10() {
            public EGLDisplay eglGetDisplay(Object native_display) {
                return DISPLAY;
            }

            public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
                if (major_minor != null) {
                    major_minor[0] = 1;
                    major_minor[1] = 4;
                }
                return display == DISPLAY;
            }

            public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
                boolean known = display == DISPLAY;
                if (known && configs != null && config_size > 0) {
                    configs[0] = CONFIG;
                }
                num_config[0] = known ? 1 : 0;
                return known;
            }

            public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) {
                return config == CONFIG ? new EGLContext() {} : EGL_NO_CONTEXT;
            }

            public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) {
                return display == DISPLAY;
            }

            public boolean eglDestroyContext(EGLDisplay display, EGLContext context) {
                return display == DISPLAY && context != EGL_NO_CONTEXT;
            }

            public boolean eglTerminate(EGLDisplay display) {
                return display == DISPLAY;
            }
        };
    }
}
