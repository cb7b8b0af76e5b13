/*
 * Schedules or cancels one named background cache job, and appends timestamped text to a log file.
 * Enqueueing builds a one-time worker that waits for a network connection and starts after a delay
 * chosen from a run count, then saves that count to preferences. Cancelling drops the unique work
 * and stores zero as the count.
 */
package com.network.app.utility

import android.content.Context
import android.os.Environment
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.network.app.service.BackgroundCacheWorker
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

fun enqueueBackgroundCacheWork(appContext: Context?, workCount: Int) {
    val prefManager = PrefManager(appContext)
    val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
    val work = OneTimeWorkRequest.Builder(BackgroundCacheWorker::class.java)
        .setConstraints(constraints).setInitialDelay(getInitialDelay(workCount), TimeUnit.HOURS).build()
    // Because the work is unique by name, APPEND_OR_REPLACE chains the new request after any
    // pending work of that name, or starts a fresh chain if the existing work failed or was
    // cancelled.
    WorkManager.getInstance(appContext!!)
        .enqueueUniqueWork(BACKGROUND_CACHE_WORK, ExistingWorkPolicy.APPEND_OR_REPLACE, work)
    prefManager.setBackgroundCacheWorkCount(workCount)
}

fun cancelBackgroundCacheWork(appContext: Context?) {
    val prefManager = PrefManager(appContext)
    WorkManager.getInstance(appContext!!).cancelUniqueWork(BACKGROUND_CACHE_WORK)
    prefManager.setBackgroundCacheWorkCount(0)
}

/**
 * Each call writes a timestamp line, then the text, then a blank line; any IOException is printed
 * and dropped.
 */
fun appendToFile(text: String) {
    val file = File(Environment.getExternalStorageDirectory().toString() + File.separator + "Int. Friends")
    file.mkdirs()
    val logFile = File(file, "log.txt")
    try {
        if (!logFile.exists()) logFile.createNewFile()
        // Append mode keeps earlier entries in the file.
        val writer = BufferedWriter(FileWriter(logFile, true), 1024)
        writer.write(SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH).format(Calendar.getInstance().time))
        writer.write("\n")
        writer.write(text)
        writer.write("\n\n")
        writer.close()
    } catch (e: IOException) {
        e.printStackTrace()
    }
}

// Delay in hours before the next run, growing with the work count
private fun getInitialDelay(workCount: Int): Long {
    // The tiers are inclusive: a count of 4 waits 4 hours, 5 waits 8, and 13 or more waits 24.
    return when {
        workCount <= 4 -> 4L
        workCount <= 8 -> 8L
        workCount <= 12 -> 12L
        else -> 24L
    }
}

const val BACKGROUND_CACHE_WORK = "backgroundCacheWork"
const val MAX_BACKGROUND_CACHE_WORK_COUNT = 16
