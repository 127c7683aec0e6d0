package com.bravebex.networking.pulse.services

import android.content.Context
import android.text.format.DateUtils
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.infrastructure.concurrent.PriorityThreadPoolExecutor
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.FetchResponse
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.infrastructure.network.temporaryErrorWithResponseStatus
import com.bravebex.infrastructure.pool.QueueBasedObjectPool
import com.bravebex.networking.pulse.components.crawler.ResourceParser
import com.bravebex.networking.pulse.components.crawler.ScrapingWebViewFactory
import com.bravebex.networking.pulse.components.crawler.WebViewClientWrapper
import com.bravebex.networking.pulse.services.data.CrawlerRequestItem
import com.bravebex.networking.pulse.services.data.PooledWebView
import com.bravebex.networking.services.network.PriorityAsyncThreadHandler
import org.json.JSONArray

class WebScrapingHandler(threadExecutor: PriorityThreadPoolExecutor,
                         private val configuration: WebScrapingConfiguration,
                         context: Context,
                         private val fetcher: IFetcher,
                         private val uiRoutines: IUiRoutines) : PriorityAsyncThreadHandler(threadExecutor) {
    private val webViewFactory: ScrapingWebViewFactory
    private val webViewPool: QueueBasedObjectPool<PooledWebView>
    /**
     * Guards scriptStatus, fetchAttempts and jsScript, and serves as the monitor for
     * wait/notifyAll.
     */
    private val scriptLock: Object
    private var scriptStatus: Int = 0
    private var fetchAttempts: Int = 0
    private var jsScript: String? = null

    init {
        scriptLock = Object()
        webViewFactory = ScrapingWebViewFactory(context, configuration.userAgent())
        webViewPool = QueueBasedObjectPool(webViewFactory, configuration.concurrentScrapersNumber())
        // Starts loading the script in the background so the first request usually finds it ready.
        executeOnThread(Runnable { this.fetchScraperScript() })
    }

    fun dispose() {
        webViewPool.destroy()
    }

    fun requestScript(requestId: Int,
                      priority: Int = 10000,
                      listener: ICrawlerScriptListenerAIDL?) {
        executeWithPriority(priority, Runnable {
            synchronized(scriptLock) {
                when (scriptStatus) {
                    SCRAPER_SCRIPT_NOT_LOADED -> {
                        fetchScraperScript()
                        waitForScriptLoading()
                    }
                    SCRAPER_SCRIPT_LOADING -> waitForScriptLoading()
                    SCRAPER_SCRIPT_LOADED -> {
                    }
                    SCRAPER_SCRIPT_ERROR -> {
                        fetchScraperScript()
                        waitForScriptLoading()
                    }
                    // No refetch once FAILED; notifyScriptRequest then reports PERMANENT_ERROR.
                    SCRAPER_SCRIPT_FAILED -> {
                    }
                }

                if (listener != null) {
                    notifyScriptRequest(requestId, listener)
                }
            }
        })
    }

    fun requestScrape(request: CrawlerRequestItem, listener: ICrawlerListenerAIDL?) {
        executeWithPriority(request.priority, Runnable {
            synchronized(scriptLock) {
                when (scriptStatus) {
                    SCRAPER_SCRIPT_NOT_LOADED, SCRAPER_SCRIPT_ERROR -> {
                        fetchScraperScript()
                        waitForScriptLoading()
                    }
                    SCRAPER_SCRIPT_LOADING -> waitForScriptLoading()
                    SCRAPER_SCRIPT_LOADED -> {
                    }
                    SCRAPER_SCRIPT_FAILED -> {
                        notifyScrapingFailed(listener, request.requestId, IResponseEvent.PERMANENT_ERROR)
                        return@Runnable
                    }
                }

                // Reached after waiting. ERROR maps to a temporary failure; still LOADING after
                // the wait maps to permanent.
                if (scriptStatus != SCRAPER_SCRIPT_LOADED) {
                    val errorCode: Int
                    if (scriptStatus == SCRAPER_SCRIPT_ERROR) {
                        errorCode = IResponseEvent.TEMPORARY_ERROR
                    } else {
                        errorCode = IResponseEvent.PERMANENT_ERROR
                    }
                    notifyScrapingFailed(listener, request.requestId, errorCode)
                    return@Runnable
                }
            }

            try {
                // Blocks this pool thread up to 300000 ms for a free WebView; null means none came
                // free.
                val worker = webViewPool.take(5 * DateUtils.MINUTE_IN_MILLIS)
                if (worker != null) {
                    // WebView calls are made through uiRoutines, not on the pool thread.
                    uiRoutines.execute(Runnable { scrapePage(request, listener, worker) })
                } else {
                    notifyScrapingFailed(listener, request.requestId, IResponseEvent.TEMPORARY_ERROR)
                }
            } catch (ex: InterruptedException) {
                FdLog.e(TAG, "InterruptedException while taking webView worker")
                notifyScrapingFailed(listener, request.requestId, IResponseEvent.TEMPORARY_ERROR)
            }
        })
    }

    private fun scrapePage(request: CrawlerRequestItem, listener: ICrawlerListenerAIDL?, worker: PooledWebView) {
        // Scheduled after loadUrl and cancelled once the page has loaded or failed. If it fires
        // first, the request fails as temporary and the later page callbacks do nothing.
        var timedOut = false
        val releaseWorkerIfTimeout = Runnable {
            timedOut = true
            notifyScrapingFailed(listener, request.requestId, IResponseEvent.TEMPORARY_ERROR)
            webViewPool.release(worker)
        }

        // Runs once per load: injects the scraper script, then polls for resources. Without a
        // script it fails the request as temporary and returns the worker at once.
        var pageLoadedAction: (() -> Unit)?  = {
            uiRoutines.cancelPendingTask(releaseWorkerIfTimeout)
            val src = jsScript
            if (src != null) {
                // The leading semicolon ends the script's last statement; this creates the hl
                // object that PREFIX_HL_PARSE_RESOURCES calls.
                val finalScript = src + ";const hl = new ElemsHighlighter();"

                worker.evaluateJavascript(finalScript) {
                    createParseResourcesTask(request, listener, worker) {
                        webViewPool.release(worker)
                    }.run()
                }
            } else {
                notifyScrapingFailed(listener, request.requestId, IResponseEvent.TEMPORARY_ERROR)
                webViewPool.release(worker)
            }
        }

        worker.setWebViewClient(object : WebViewClientWrapper() {
            override fun onPageLoadedFinally(view: WebView?, url: String?) {
                if (!timedOut) pageLoadedAction?.invoke()
                // Both this callback and onProgressChanged(100) can fire for one load, so clearing
                // the action makes the script run at most once per page.
                pageLoadedAction = null
            }

            override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                super.onReceivedError(view, errorCode, description, failingUrl)

                FdLog.e(TAG, "onReceivedError on loading $failingUrl with code: $errorCode; $description")
                pageLoadedAction = null
                if (timedOut) return
                notifyScrapingFailed(listener, request.requestId,
                    if (errorCode != WebViewClient.ERROR_TIMEOUT) {
                        IResponseEvent.PERMANENT_ERROR
                    } else {
                        IResponseEvent.TEMPORARY_ERROR
                    })
                uiRoutines.cancelPendingTask(releaseWorkerIfTimeout)
                webViewPool.release(worker)
            }
        })

        // full progress is also treated as the page being loaded
        worker.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                if (newProgress == 100) {
                    if (!timedOut) pageLoadedAction?.invoke()
                    pageLoadedAction = null
                }
            }
        }

        worker.loadUrl(request.crawlingUrl)
        // release the worker if the page never finishes
        uiRoutines.executeDelayed(releaseWorkerIfTimeout, 2 * DateUtils.MINUTE_IN_MILLIS)
    }

    private fun notifyScrapingFailed(listener: ICrawlerListenerAIDL?, requestId: Int, errorCode: Int) {
        if (listener != null) {
            try {
                // Listener exceptions are logged and dropped so they do not end the worker task.
                listener.onScrapingFailed(requestId, errorCode)
            } catch (ex: Exception) {
                FdLog.e(TAG, ex)
            }

        }
    }

    private fun notifyScrapingFinished(listener: ICrawlerListenerAIDL?, requestId: Int, resourcesJson: String) {
        try {
            val json = JSONArray(resourcesJson)
            val resources = ResourceParser.parseScrapedResources(json)
            if (resources.isNotEmpty()) {
                listener?.onScrapingFinished(requestId, resources)
            } else {
                listener?.onScrapingFailed(requestId, IResponseEvent.PERMANENT_ERROR)
            }
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
            notifyScrapingFailed(listener, requestId, IResponseEvent.PERMANENT_ERROR)
        }

    }

    private fun fetchScraperScript() {
        var request: FetchRequest? = null

        synchronized(scriptLock) {
            if (scriptStatus == SCRAPER_SCRIPT_ERROR) {
                // Counts retries out of ERROR. With MAX_ADDITIONAL_FETCH_ATTEMPTS = 2: the first
                // fetch fails (ERROR), the next call makes attempt 1 and fetches again, and a
                // third call reaches 2 and marks FAILED. That is one extra fetch in all.
                fetchAttempts++
                if (fetchAttempts >= MAX_ADDITIONAL_FETCH_ATTEMPTS) {
                    scriptStatus = SCRAPER_SCRIPT_FAILED
                    // Wakes waiters, since FAILED is terminal and they would otherwise sleep out
                    // their wait.
                    scriptLock.notifyAll()
                    return
                }
            }

            if (scriptStatus == SCRAPER_SCRIPT_NOT_LOADED || scriptStatus == SCRAPER_SCRIPT_ERROR) {
                request = FetchRequest("GET", configuration.scraperScriptUri())
                // Setting LOADING under the lock stops a second caller from starting a fetch; it
                // waits instead.
                scriptStatus = SCRAPER_SCRIPT_LOADING

            }
        }

        request?.let {
            val response: FetchResponse? = try {
                fetcher.fetch(it)
            } catch (ex: Exception) {
                null
            }

            FdLog.d(TAG, "Crawler script fetching result: $response")
            synchronized(scriptLock) {
                if (response != null && response.successWithContent()) {
                    jsScript = response.responseText.substring(0)
                    scriptStatus = SCRAPER_SCRIPT_LOADED

                } else if (response == null || response.temporaryErrorWithResponseStatus()) {
                    scriptStatus = SCRAPER_SCRIPT_ERROR

                } else {
                    scriptStatus = SCRAPER_SCRIPT_FAILED
                }

                scriptLock.notifyAll()
            }
        }
    }

    /**
     * Callers must hold scriptLock; Object.wait throws IllegalMonitorStateException otherwise,
     * which is logged and rethrown.
     */
    private fun waitForScriptLoading() {
        var elapsedWaitTime: Long = 0
        var loopStartTime: Long
        val intervalMillis =
            (1.5 * DateUtils.SECOND_IN_MILLIS).toLong()
        try {
            // ERROR is terminal here, so waiters wake after one failed attempt rather than waiting
            // for a retry.
            while (!terminalStatuses.contains(scriptStatus)
                && 30 * DateUtils.SECOND_IN_MILLIS - elapsedWaitTime > intervalMillis) {
                loopStartTime = System.currentTimeMillis()
                scriptLock.wait(30 * DateUtils.SECOND_IN_MILLIS)
                elapsedWaitTime = System.currentTimeMillis() - loopStartTime
            }
        } catch (e: IllegalMonitorStateException) {
            FdLog.e(TAG, "waitScriptLoading() can be called only when scraperScriptLock is locked")
            throw e
        }

    }

    private fun notifyScriptRequest(requestId: Int, listener: ICrawlerScriptListenerAIDL) {
        try {
            val resultCode = when (scriptStatus) {
                SCRAPER_SCRIPT_LOADED -> {
                    // LOADED with a null script is reported as a permanent failure.
                    jsScript?.let {
                        listener.onScriptRequestFinished(requestId, it)
                        IResponseEvent.SUCCESS
                    } ?: run {
                        FdLog.e(TAG, "script loading status is LOADED but script is still null")
                        IResponseEvent.PERMANENT_ERROR
                    }
                }
                SCRAPER_SCRIPT_ERROR -> IResponseEvent.TEMPORARY_ERROR
                else -> IResponseEvent.PERMANENT_ERROR
            }

            if (resultCode != IResponseEvent.SUCCESS) {
                listener.onScriptRequestFailed(requestId, resultCode)
            }
        } catch (ex: Exception) {
            FdLog.e(TAG, ex)
        }

    }

    private fun createParseResourcesTask(request: CrawlerRequestItem,
                                         listener: ICrawlerListenerAIDL?,
                                         worker: WebView,
                                         doneAction: () -> Unit) = object: Runnable {
        private var step: Int = 0
        override fun run() {
            step++
            val scraperScript = "$PREFIX_HL_PARSE_RESOURCES(${request.crawlingSchema})"
            worker.evaluateJavascript(scraperScript) { response ->
                try {
                    val result = JSONArray(response)
                    // An empty array is retried after retryScrapingTimeout. Because step starts at
                    // 1, a max count of 3 allows 4 evaluations. The last result is passed on even
                    // if empty, and notifyScrapingFinished then reports PERMANENT_ERROR.
                    if (result.length() > 0 || step > configuration.retryScrapingMaxCount()) {
                        FdLog.d(TAG, "page ${request.crawlingUrl} js scraping script response ($step attempts):\n$response")

                        // Returns the worker before notifying, so the pool gets it back even if
                        // notifying fails.
                        doneAction.invoke()

                        notifyScrapingFinished(listener, request.requestId, response)
                    } else {
                        uiRoutines.executeDelayed(this, configuration.retryScrapingTimeout())
                    }
                } catch (ex: Exception) {
                    FdLog.e(TAG, ex)

                    doneAction.invoke()

                    notifyScrapingFailed(listener, request.requestId, IResponseEvent.PERMANENT_ERROR)
                }
            }
        }
    }

    companion object {
        val TAG = WebScrapingHandler::class.java.simpleName

        private val PREFIX_HL_PARSE_RESOURCES = "hl.parseResources"

        private val SCRAPER_SCRIPT_NOT_LOADED = 0
        private val SCRAPER_SCRIPT_LOADING = 1
        private val SCRAPER_SCRIPT_LOADED = 2
        private val SCRAPER_SCRIPT_ERROR = 3
        private val SCRAPER_SCRIPT_FAILED = 4
        private val terminalStatuses = listOf(
            SCRAPER_SCRIPT_LOADED, SCRAPER_SCRIPT_ERROR, SCRAPER_SCRIPT_FAILED)

        private val MAX_ADDITIONAL_FETCH_ATTEMPTS = 2
    }
}
