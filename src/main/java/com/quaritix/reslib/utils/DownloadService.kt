/*
 * Each start command spawns its own thread, which streams the URL into the file and sends a
 * progress bundle only when the whole percentage changes, then a final 100 after the streams
 * close. The thread then stops the service for its own start id, even after a failure.
 */
package com.quaritix.reslib.utils

import android.app.Service
import android.content.Intent
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads the extra "url" to the file "dest" on a background thread and reports the progress
 * 0..100 to the ResultReceiver "receiver" (resultCode 8344, int "progress"); 100 comes once the
 * file is complete.
 */
class DownloadService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Missing extras throw here, on the main thread, before any thread starts; with
        // START_NOT_STICKY a killed service is not restarted with a null intent.
        val url = intent!!.getStringExtra("url")!!
        val dest = intent.getStringExtra("dest")!!
        val receiver = intent.getParcelableExtra<ResultReceiver>("receiver")!!
        Thread {
            try {
                download(url, dest, receiver)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // stopSelf(startId) stops the service only if no later start has come in, so parallel
            // downloads keep it running.
            stopSelf(startId)
        }.start()
        return START_NOT_STICKY
    }

    private fun download(url: String, dest: String, receiver: ResultReceiver) {
        val connection = URL(url).openConnection() as HttpURLConnection
        // contentLength is -1 when the server sends no length.
        val total = connection.contentLength.toLong()
        var done = 0L
        var reported = -1
        connection.inputStream.use { input ->
            FileOutputStream(dest).use { output ->
                val buffer = ByteArray(8192)
                var count = input.read(buffer)
                while (count >= 0) {
                    output.write(buffer, 0, count)
                    done += count
                    // Example: with total 20000, 8192 bytes give 40, 16384 give 81, and 20000 give
                    // 99; with no length, every report is 0.
                    val progress = if (total > 0) (done * 100 / total).toInt().coerceAtMost(99) else 0
                    // Sends only on change, so even a large file gives at most about a hundred
                    // messages.
                    if (progress != reported) {
                        reported = progress
                        sendProgress(receiver, progress)
                    }
                    count = input.read(buffer)
                }
            }
        }
        connection.disconnect()
        // Reached only when the copy ends without an exception; a failed download never reports
        // 100.
        sendProgress(receiver, 100)
    }

    private fun sendProgress(receiver: ResultReceiver, progress: Int) {
        receiver.send(8344, Bundle().apply { putInt("progress", progress) })
    }
}
