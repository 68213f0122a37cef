/*
 * Suspends a coroutine until Glide loads an image from a URL, returning a Bitmap or a Drawable.
 * Each function builds a new request from Glide.with(context) and attaches a listener. The
 * listener resumes the continuation with the resource, or with a Throwable that wraps the
 * GlideException. The request is then submitted as a FutureTarget, and cancelling the coroutine
 * cancels that target. The bitmap path uses BitmapRequestListener, and the drawable path uses an
 * equivalent anonymous listener.
 */
package org.welnovel.messenger

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.FutureTarget
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

object GlideUtils {
    private val TAG = "GlideUtils"

    /**
     * The RequestBuilder receiver is never read; only context and iconUrl shape the request.
     * JvmStatic and JvmName let Java call it as a static method that takes the receiver as its
     * first argument.
     */
    @JvmStatic
    @JvmName("requestBitmapByAwait")
    suspend fun RequestBuilder<Bitmap>.requestBitmapByAwait(context: Context, iconUrl: String) =
        suspendCancellableCoroutine<Bitmap> {
            val futureTarget = Glide.with(context)
                .asBitmap()
                .listener(BitmapRequestListener(it))
                .load(iconUrl)
                .submit()

            // Cancelling the future stops the pending load when the coroutine is cancelled.
            it.invokeOnCancellation { futureTarget.cancel(true) }
        }

    @JvmStatic
    @JvmName("requestDrawableByAwait")
    suspend fun RequestBuilder<Drawable>.requestDrawableByAwait(context: Context, iconUrl: String) =
        suspendCancellableCoroutine<Drawable> {
            val futureTarget = Glide.with(context)
                .asDrawable()
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any,
                        target: Target<Drawable>?,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        it.resume(resource)
                        // Returning true tells Glide the listener handled the result, so the
                        // target is not notified as well.
                        return true
                    }

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        it.resumeWithException(Throwable(e))
                        // Returning false lets Glide also pass the failure on to the target.
                        return false
                    }
                }).load(iconUrl).submit()

            it.invokeOnCancellation { futureTarget.cancel(true) }
        }

    private class BitmapRequestListener(private val continuation: CancellableContinuation<Bitmap>) : RequestListener<Bitmap> {
        override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
            continuation.resume(resource)
            return true
        }

        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            continuation.resumeWithException(Throwable(e))
            return false
        }
    }
}
