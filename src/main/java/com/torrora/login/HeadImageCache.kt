/*
 * Loads a remote image into an ImageView through three tiers: an in-memory LRU map keyed by URL, a
 * PNG file in a subdirectory of the app cache directory, and a network fetch on a new thread. A
 * download decodes the stream, stores the bitmap in both tiers, then posts to the main looper to
 * set it on the view. The view is held through a WeakReference from the first step, so a view
 * collected before the image arrives is skipped. Disk and network results feed the memory cache,
 * so later calls for the same URL return synchronously.
 */
package com.torrora.login

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.LruCache
import android.widget.ImageView
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * 头像图片缓存管理器
 *
 * 使用 LRU 内存缓存（20 张上限），优先从内存读取，
 * 内存未命中时从缓存目录读取，均未命中则在后台线程下载。
 *
 * 缓存目录："sdk_head_image_cache"
 */
object HeadImageCache {

    /** 内存缓存：LRU，最多 20 个条目。 */
    private val memoryCache = LruCache<String, Bitmap>(20)

    /** 主线程 Handler，用于在下载完成后更新 UI。 */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 加载指定 URL 的头像图片到 ImageView。
     *
     * 优先级：内存缓存 -> 缓存目录文件 -> 后台线程下载。
     *
     * @param context  用于解析缓存目录的 Android Context
     * @param url      头像图片的 URL
     * @param imageView 用于显示图片的目标 ImageView
     */
    fun loadHead(context: Context, url: String, imageView: ImageView) {
        // Wrapping the view here lets the worker thread and the posted update refer to it without
        // keeping it alive; each use checks get() for null.
        val weakImageView = WeakReference(imageView)

        // 1. 先查内存缓存
        val cached = memoryCache[url]
        if (cached != null) {
            weakImageView.get()?.setImageBitmap(cached)
            // A memory hit ends the call with no file access or network request.
            return
        }

        // 2. 后查本地缓存文件
        val cacheFile = getCacheFile(context, url)
        if (cacheFile.exists()) {
            val bitmap = decodeCachedBitmap(cacheFile)
            // A file that exists but decodes to null falls through to a fresh download, whose
            // write then truncates and replaces the file.
            if (bitmap != null) {
                memoryCache.put(url, bitmap)
                weakImageView.get()?.setImageBitmap(bitmap)
                return
            }
        }

        // 3. 在后台线程下载
        downloadHead(url, weakImageView, context)
    }

    /** 在后台线程通过 ImageDownloadTask 下载头像图片。 */
    private fun downloadHead(
        url: String,
        weakImageView: WeakReference<ImageView>,
        context: Context,
    ) {
        // Each uncached call starts its own thread, so two loads of the same URL download it
        // twice.
        thread {
            ImageDownloadTask(url, context, weakImageView).downloadBitmap()
        }
    }

    /** 返回给定 URL 在磁盘缓存中对应的 File。 */
    private fun getCacheFile(context: Context, url: String): File {
        val cacheDir = File(context.cacheDir, "sdk_head_image_cache")
        if (!cacheDir.exists()) {
            // The directory is created on first lookup, so both the read and write paths can open
            // files in it.
            cacheDir.mkdir()
        }
        // URL 的哈希作为文件名
        val fileName = url.hashCode().toString()
        // The name is the decimal hashCode of the URL and may be negative; the same URL always
        // maps to the same file.
        return File(cacheDir, fileName)
    }

    /** 将解码后的 Bitmap 以 PNG 格式写入缓存文件。 */
    private fun writeBitmap(context: Context, url: String, bitmap: Bitmap) {
        val file = getCacheFile(context, url)
        // The use block closes the stream even if compress throws; PNG is lossless, so the quality
        // value 100 has no effect.
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        }
    }

    /** 尝试从磁盘缓存解码 Bitmap，解码失败时返回 null。 */
    private fun decodeCachedBitmap(file: File): Bitmap? {
        return try {
            android.graphics.BitmapFactory.decodeFile(file.absolutePath)
        } catch (_: Exception) {
            null
        }
    }

    /**
     * 后台图片下载任务。
     *
     * 从 [url] 下载 Bitmap，存入内存缓存和磁盘，
     * 然后切换回主线程更新 [weakImageView]。
     */
    private class ImageDownloadTask(
        private val url: String,
        private val context: Context,
        private val weakImageView: WeakReference<ImageView>,
    ) {
        fun downloadBitmap() {
            var connection: HttpURLConnection? = null
            try {
                connection = URL(url).openConnection() as HttpURLConnection
                connection.doInput = true
                connection.connect()
                val inputStream = connection.inputStream
                // A null result, when the bytes are not an image, skips caching and leaves the
                // view unchanged.
                val bitmap = android.graphics.BitmapFactory.decodeStream(inputStream)
                bitmap?.let {
                    memoryCache.put(url, it)
                    writeBitmap(context, url, it)
                    // Caching runs on the worker thread; only setImageBitmap is posted, because
                    // views must be touched on the main thread.
                    mainHandler.post {
                        setBitmapOnView(weakImageView, it)
                    }
                }
            } catch (e: Exception) {
                // Failures are only printed, so the view keeps whatever it showed before.
                e.printStackTrace()
            } finally {
                // Releases the connection and its input stream on success and on failure.
                connection?.disconnect()
            }
        }

        /** 安全地将 Bitmap 设置到 ImageView 上，View 已不可用时忽略。 */
        private fun setBitmapOnView(weakImageView: WeakReference<ImageView>, bitmap: Bitmap?) {
            weakImageView.get()?.let {
                it.setImageBitmap(bitmap)
            }
        }
    }
}
