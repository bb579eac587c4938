package com.callevex.labirinth;

import javax.microedition.khronos.egl.EGLConfig;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Test helper: Robolectric can't load EGL, which libGDX's AndroidGraphics touches only in these two. */
@Implements(className = "com.badlogic.gdx.backends.android.AndroidGraphics", isInAndroidSdk = false)
public class ShadowAndroidGraphics {
    @Implementation
    protected boolean checkGL20() {
        // Always reports GL ES 2.0 support, so setup proceeds as on a capable device.
        return true;
    }

    @Implementation
    protected void logConfig(EGLConfig config) {
    }
}
