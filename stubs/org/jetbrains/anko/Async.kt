// Stand-in for Anko Commons' doAsync / uiThread (org.jetbrains.anko:anko-commons, which no registry
// serves): runs the task on a background thread and hands the uiThread block to the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

private val asyncExecutor: ExecutorService = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    /**
     * Exceptions stay in the returned Future here; Anko's doAsync catches them and passes them to
     * an exception handler.
     */
    return asyncExecutor.submit(Callable { context.task() })
}

/** Runs f on the main thread with the receiver, unless the receiver is gone; false then. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    if (Looper.getMainLooper() == Looper.myLooper()) f(ref)
    else Handler(Looper.getMainLooper()).post { f(ref) }
    return true
}
