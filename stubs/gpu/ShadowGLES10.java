// Stand-in for the device's GPU driver under Robolectric: a shadow of GLES10's native calls.
// glGetString(GL_RENDERER) answers with the renderer name set by the system property gpu.renderer.
package gpu;

import android.opengl.GLES10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES10.class)
public class ShadowGLES10 {
    public static final String RENDERER_PROPERTY = "gpu.renderer";

    @Implementation
    protected static void _nativeClassInit() {
    }

    @Implementation
    protected static String glGetString(int name) {
        return name == GLES10.GL_RENDERER ? System.getProperty(RENDERER_PROPERTY, "Adreno (TM) 740") : null;
    }
}
