package org.welnovel.host;

import android.graphics.Bitmap;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.nio.ByteBuffer;

/**
 * Every Robolectric test's start (META-INF/services names it): in native graphics mode, the native
 * graphics runtime looks up its JNI constants (java.nio's buffer classes, FileDescriptor) here, once,
 * on the main thread. It would do so on the first use of one of them, through a JNIEnv it keeps in a
 * global that every caller writes first; when two threads (the app decodes pictures on its own
 * threads) start at once, the lookup runs on the other thread's JNIEnv and aborts the JVM
 * ("JniConstants: Class not found: java/nio/FloatBuffer", exit code 134).
 */
public final class NativeGraphics implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) == GraphicsMode.Mode.NATIVE) {
            // the runtime is loaded here, as the test's environment does next; copying pixels into a
            // buffer reads the buffer's fields through those constants
            org.robolectric.nativeruntime.DefaultNativeRuntimeLoader.injectAndLoad();
            Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        }
    }
}
