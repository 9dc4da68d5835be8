/*
 * Holds per-file rendering state: a main-thread Handler, one background thread, an LRU bitmap
 * cache, and a descriptor and PdfRenderer that start null. closed is volatile, so a write on one
 * thread is seen on others.
 */
package app.pdfview

import android.graphics.Bitmap
import android.graphics.pdf.PdfRenderer
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.util.LruCache
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class PdfDocument(val file: File) {
    val handler = Handler(Looper.getMainLooper())
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * sizeOf returns allocationByteCount, so this limit is total bitmap bytes, not an entry count.
     */
    val cache = BitmapCache(16777216)
    var fileDescriptor: ParcelFileDescriptor? = null
    var renderer: PdfRenderer? = null

    @Volatile
    var closed = false

    class BitmapCache(maxSize: Int) : LruCache<Int, Bitmap>(maxSize) {
        override fun sizeOf(key: Int, value: Bitmap): Int = value.allocationByteCount
    }
}
