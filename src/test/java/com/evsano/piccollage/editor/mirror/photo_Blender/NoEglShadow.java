package com.evsano.piccollage.editor.mirror.photo_Blender;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL library: without this the cropper's texture-size probe dies on the
 * missing native code instead of failing with the exception it catches, as on a device without GL.
 */
@Implements(className = "com.google.android.gles_jni.EGLImpl")
public class NoEglShadow {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean eglInitialize(javax.microedition.khronos.egl.EGLDisplay display, int[] version) {
        throw new IllegalStateException("no EGL");
    }
}
