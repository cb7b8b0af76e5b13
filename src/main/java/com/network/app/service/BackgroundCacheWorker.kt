/*
 * Runs only when the stored login key equals LOGGED_IN: it loads the selected city's first menu
 * URL into an off-screen WebView with app cache on, so the page is cached under cacheDir.
 * Everything runs on the main thread, where WebView must be used. The view is kept for 30 seconds,
 * then destroyed, and the worker reports success in every case. Each finished page queues another
 * run with the count raised by one, until the user is logged out or the stored count reaches
 * MAX_BACKGROUND_CACHE_WORK_COUNT.
 */
package com.network.app.service

import android.content.Context
import android.content.SharedPreferences
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.network.app.utility.Constant
import com.network.app.utility.CustomCity
import com.network.app.utility.CustomMenuConfig
import com.network.app.utility.MAX_BACKGROUND_CACHE_WORK_COUNT
import com.network.app.utility.PrefManager
import com.network.app.utility.PrefsUtil
import com.network.app.utility.enqueueBackgroundCacheWork
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class BackgroundCacheWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    private var prefManager: PrefManager? = null
    private var sharedPreferences: SharedPreferences? = null

    init {
        prefManager = PrefManager(appContext)
        sharedPreferences = appContext.getSharedPreferences(Constant.MY_PREFS, Context.MODE_PRIVATE)
    }

    override suspend fun doWork(): Result {
        // delay suspends instead of blocking, so the main thread stays free while the page loads.
        withContext(Dispatchers.Main) {
            if (sharedPreferences?.getString(Constant.LOGIN_KEY, "") == Constant.LOGGED_IN) {
                val url = getCitySpecificUrls().menuItems[0].url
                val webView = WebView(applicationContext)
                webView.settings.setAppCacheEnabled(true)
                webView.settings.setAppCachePath(applicationContext.cacheDir.absolutePath)
                webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView?, url: String?) {
                        super.onPageFinished(view, url)
                        // Can only fire within the 30-second window, because the view is destroyed
                        // afterwards.
                        repeatBackgroundCacheWork()
                    }
                }
                webView.loadUrl(url)
                delay(30 * 1000)
                webView.destroy()
            }
        }
        return Result.success()
    }

    private fun repeatBackgroundCacheWork() {
        val workCount = prefManager!!.backgroundCacheWorkCount
        // With a stored count n below the limit, the next run gets n + 1; once n reaches the
        // limit, nothing more is queued.
        if (sharedPreferences?.getString(Constant.LOGIN_KEY, "") == Constant.LOGGED_IN && workCount < MAX_BACKGROUND_CACHE_WORK_COUNT) {
            enqueueBackgroundCacheWork(applicationContext, workCount + 1)
        }
    }

    private fun getCitySpecificUrls(): CustomMenuConfig {
        val city = PrefsUtil.getCity().name
        val cityConfig = PrefsUtil.getCustomMenuConfig()
        // Uppercasing with Locale.ENGLISH keeps the enum lookup independent of the device locale.
        // valueOf throws if no constant matches, and !! throws if the config has no entry for that
        // city.
        return cityConfig[CustomCity.valueOf(city.uppercase(Locale.ENGLISH))]!!
    }

    private fun getDomainSpecificUrls(): CustomMenuConfig {
        // Builds the config from the stored subdomain and language.
        val domain = prefManager?.subDomain
        return PrefsUtil.getCustomMenuConfig(domain, prefManager?.language)
    }
}
