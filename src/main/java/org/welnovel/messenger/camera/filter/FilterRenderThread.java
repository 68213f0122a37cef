/*
 * Runs one OpenGL ES 2 renderer per output surface on its own thread. run sets up EGL on the
 * surface passed to initialize, waits for setCameraView, then draws one filtered frame each time
 * the thread's monitor is notified, until release. Every renderer shares the camera's texture
 * stream through the static TEXTURE_LOCK: each frame attaches it to this thread's context, takes
 * the newest image, draws a full-screen quad and detaches it before swapping buffers. Only the
 * main renderer hands its texture id to onGlInit, once. initialize must come before start, because
 * initGl reads the output surface.
 */
package org.welnovel.messenger.camera.filter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.welnovel.messenger.FileLog;

/**
 * Draws the camera picture onto one TextureView's surface with one of the seven filters, on a
 * GL thread of its own. The main renderer makes the camera's texture (SurfaceCallback.onGlInit);
 * each renderer is woken (notify) per camera frame, takes the camera's SurfaceTexture into its
 * context, draws and lets it go again, one renderer at a time.
 */
public class FilterRenderThread extends Thread {

    /** The camera side: its SurfaceTexture, which the renderers take in turn. */
    public interface SurfaceCallback {
        /**
         * drawFrame calls attachGlContext, updateTexture, fetchTransformMatrix and detachGlContext
         * in that order, on the renderer's own thread and inside TEXTURE_LOCK. onGlInit is also
         * called under the lock, once, and only by the main renderer.
         */
        void updateTexture();

        void fetchTransformMatrix(float[] transformMatrix);

        void detachGlContext();

        void attachGlContext(int texId);

        void onGlInit(int texId);
    }

    /**
     * It is static, so every renderer shares it and only one of them at a time has the camera
     * texture attached. A SurfaceTexture can be attached to only one GL context at once.
     */
    private static final Object TEXTURE_LOCK = new Object();

    /**
     * Positions pass through unchanged. Each texture coordinate is mapped by the camera's
     * transform matrix, which fetchTransformMatrix fills every frame.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";

    /** The colour matrix and offset of a filter, and how much it darkens the edges. */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "uniform mat3 uColor;\n"
                    + "uniform vec3 uOffset;\n"
                    + "uniform float uVignette;\n"
                    + "void main() {\n"
                    + "  vec3 c = uColor * texture2D(sTexture, vTexCoord).rgb + uOffset;\n"
                    + "  float d = distance(vTexCoord, vec2(0.5));\n"
                    + "  c *= 1.0 - uVignette * smoothstep(0.3, 0.75, d);\n"
                    + "  gl_FragColor = vec4(clamp(c, 0.0, 1.0), 1.0);\n"
                    + "}\n";

    /** Per filter (auto, sketch, onss, valencia, walden, xpro, lomo): 9 matrix values (columns), offset, vignette. */
    private static final float[][] FILTERS = {
            {1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0},
            {0.5f, 0.5f, 0.5f, 0.8f, 0.8f, 0.8f, 0.2f, 0.2f, 0.2f, -0.25f, -0.25f, -0.25f, 0},
            {0.9f, 0.1f, 0.1f, 0.1f, 0.9f, 0.1f, 0.05f, 0.05f, 0.7f, 0.05f, 0.02f, 0, 0.2f},
            {1.1f, 0, 0, 0.05f, 1.0f, 0, 0, 0, 0.85f, 0.06f, 0.03f, 0, 0.1f},
            {1.0f, 0.05f, 0, 0.05f, 1.0f, 0, 0, 0, 0.9f, 0.1f, 0.08f, 0.05f, 0},
            {1.3f, 0, 0, 0, 1.2f, 0, 0, 0, 1.1f, -0.12f, -0.1f, -0.05f, 0.3f},
            {1.25f, -0.1f, -0.1f, -0.1f, 1.25f, -0.1f, -0.1f, -0.1f, 1.25f, 0, 0, 0, 0.6f},
    };

    /**
     * Holds four triangle-strip vertices, each as x, y, u, v. drawFrame reads them with a 16-byte
     * stride, positions from float 0 and texture coordinates from float 2, so (-1,-1) samples
     * (0,0) and (1,1) samples (1,1).
     */
    private static final float[] QUAD = {-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1};

    /**
     * Other threads write this and each drawFrame reads it, so a change shows on the next frame.
     * An index outside 0..6 is clamped there.
     */
    public volatile int filterIndex;
    /**
     * Width and height set the viewport. While both are 0, the draw covers no pixels.
     */
    public volatile int surfaceWidth;
    public volatile int surfaceHeight;

    private SurfaceTexture outputSurface;
    private boolean mainRenderer;
    /**
     * It is volatile because drawFrame reads it without holding the monitor.
     */
    private volatile SurfaceCallback callback;
    private volatile boolean released;

    /**
     * These start as the EGL "none" values so releaseGl can tell which objects initGl created,
     * even if setup failed part way.
     */
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int program;
    private int textureId;
    private final float[] texMatrix = new float[16];

    public FilterRenderThread() {
        super("FilterRenderThread");
    }

    /**
     * Must be called before start(), because initGl builds its window surface on this
     * SurfaceTexture.
     */
    public void initialize(SurfaceTexture surface, int filterIndex, Context context, boolean main) {
        this.outputSurface = surface;
        this.filterIndex = filterIndex;
        this.mainRenderer = main;
    }

    /**
     * The notifyAll ends run's first wait. If the frame loop is already running, it also triggers
     * one extra draw.
     */
    public synchronized void setCameraView(SurfaceCallback callback) {
        this.callback = callback;
        notifyAll();
    }

    /**
     * The render thread frees its GL objects itself, in run's finally block, after a wait returns
     * and sees this flag.
     */
    public synchronized void release() {
        released = true;
        notifyAll();
    }

    @Override
    public void run() {
        try {
            // If setup fails, the thread ends at once, but finally still frees whatever initGl
            // created.
            if (!initGl()) {
                return;
            }
            synchronized (this) {
                // Waiting in a loop means any wake that leaves callback null, other than release,
                // just waits again.
                while (callback == null && !released) {
                    wait();
                }
            }
            if (mainRenderer && !released) {
                synchronized (TEXTURE_LOCK) {
                    callback.onGlInit(textureId);
                }
            }
            while (true) {
                synchronized (this) {
                    // The wait is skipped once released, so a release that arrived earlier is not
                    // missed. Otherwise one notify gives one frame.
                    if (!released) {
                        wait();
                    }
                    if (released) {
                        break;
                    }
                }
                // The frame is drawn outside this monitor, so notify and release never block on
                // it. A notify that arrives mid-draw finds no waiter and is lost.
                drawFrame();
            }
        } catch (InterruptedException ignore) {
        } catch (Exception e) {
            FileLog.error(e);
        } finally {
            // Runs on every exit (failed setup, release, interrupt or error) on this thread, which
            // owns the context.
            releaseGl();
        }
    }

    private boolean initGl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the EGL major and minor version into version[0] and version[1].
        if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
            return false;
        }
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first matching config (8-bit RGB, ES 2) is taken. A count of 0 means none fits.
        if (!EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            return false;
        }
        // The context shares nothing (EGL_NO_CONTEXT), so this renderer's textureId names a
        // texture only within its own context.
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, configs[0], outputSurface, new int[]{EGL14.EGL_NONE}, 0);
        if (eglContext == EGL14.EGL_NO_CONTEXT || eglSurface == EGL14.EGL_NO_SURFACE
                || !EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            return false;
        }
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        textureId = textures[0];
        // Uses an external OES texture, the kind a SurfaceTexture streams images into. Clamping at
        // the edges stops border samples from wrapping around.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return true;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void drawFrame() {
        // callback is read once, so a concurrent setCameraView cannot swap cameras mid-frame. A
        // null value means there is nothing to draw.
        SurfaceCallback cb = callback;
        if (cb == null) {
            return;
        }
        // The index is clamped into the table: 9 gives the last filter (6) and -1 gives the first
        // (0).
        float[] filter = FILTERS[Math.max(0, Math.min(FILTERS.length - 1, filterIndex))];
        synchronized (TEXTURE_LOCK) {
            cb.attachGlContext(textureId);
            cb.updateTexture();
            cb.fetchTransformMatrix(texMatrix);
            GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
            GLES20.glUseProgram(program);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
            // With transpose false, the first nine values are read as columns. For the sketch row,
            // each channel becomes 0.5r + 0.8g + 0.2b; after the -0.25 offset, white (1,1,1) gives
            // 1.25, which the shader clamps to 1.
            GLES20.glUniformMatrix3fv(GLES20.glGetUniformLocation(program, "uColor"), 1, false, filter, 0);
            GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "uOffset"), filter[9], filter[10], filter[11]);
            // Values 9 to 11 are the offset and value 12 is the vignette strength. With lomo's
            // 0.6, pixels 0.75 or more from the texture centre are scaled by 0.4.
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uVignette"), filter[12]);
            // A direct buffer in native byte order, because glVertexAttribPointer reads client
            // memory from it at draw time.
            FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            quad.put(QUAD).position(0);
            int position = GLES20.glGetAttribLocation(program, "aPosition");
            int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(position);
            // Moves to float 2, the u of the first vertex, so the same buffer also feeds the
            // texture coordinates at the same stride.
            quad.position(2);
            GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texCoord);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // The texture is detached before the lock is released, so the next renderer can attach
            // it.
            cb.detachGlContext();
        }
        // This happens outside the lock because it only presents this thread's own surface.
        EGL14.eglSwapBuffers(eglDisplay, eglSurface);
    }

    private void releaseGl() {
        if (eglDisplay != EGL14.EGL_NO_DISPLAY) {
            // The context is unbound first, so the surface and context are no longer current when
            // they are destroyed.
            EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            if (eglSurface != EGL14.EGL_NO_SURFACE) {
                EGL14.eglDestroySurface(eglDisplay, eglSurface);
            }
            if (eglContext != EGL14.EGL_NO_CONTEXT) {
                EGL14.eglDestroyContext(eglDisplay, eglContext);
            }
            EGL14.eglTerminate(eglDisplay);
        }
    }
}
