/*
 * Drives a web page in the view so the user can mark titles, descriptions and images, and turns
 * those marks into a crawler source. When the page finishes loading, a script is requested from
 * the crawler interactor under a fresh request id. The listener then injects it, creates the `hl`
 * object and restores any saved selections. Every JavaScript call after that is gated on
 * crawlerScriptStatus reaching 4. Preview and finish run as asynchronous JavaScript callback
 * chains, and onStop or onProgressViewClick cancel them by clearing the previewRequested and
 * selectionFinishRequested flags that every callback re-checks. onCreate must run before anything
 * reads the lateinit selection fields.
 */
package com.bravebex.flat.presenters

import android.content.Context
import android.os.Bundle
import android.os.Handler
import com.bravebex.flat.models.SelectionModel
import com.bravebex.flat.views.CreateFeedView
import com.bravebex.networking.data.NetworkingConstants
import com.bravebex.networking.pulse.components.url.UrlUtil
import com.bravebex.networking.pulse.services.CrawlerInteractor
import com.bravebex.networking.pulse.services.ICrawlerScriptListenerAIDL
import com.bravebex.networking.pulse.services.ICrawlerServiceBinder
import com.bravebex.networking.pulse.services.WebScrapingConfiguration
import com.bravebex.networking.pulse.services.data.CrawlerResourceModel
import com.bravebex.networking.pulse.services.data.CrawlerUrlModel
import com.bravebex.networking.services.models.sources.CrawlerSourceModel
import `in`.bravebex.launcher.getProperty
import `in`.bravebex.launcher.setProperty
import java.net.URL
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

/**
 * The binder parameter is not kept as a field; only the lazy interactor below captures it.
 */
class CreateFeedPresenter @Inject constructor(
    crawlerServiceBinder: ICrawlerServiceBinder,
    private val scrapingConfiguration: WebScrapingConfiguration
) : SelectableSourcesContentPresenter<CreateFeedView>() {

    companion object {
        const val PREFERENCE_KEY_CRAWLING_PAGE_TUTORIAL_SHOWN = "crawlingPageTutorialShown"
        const val BUNDLE_URL = "url"
        const val BUNDLE_SCRIPT_STATUS = "crawlerScriptStatus"
        const val BUNDLE_SELECTION = "selections"
        const val BUNDLE_CURRENT_SELECTION = "currentSelection"
        const val BUNDLE_SELECTION_JSON = "selectionsJson"
        const val BUNDLE_CONFIRMED_FAILED = "needShowFeedConfirmedFailed"
        const val REPLACE_PART = "%part%"
        const val FAV_ICO = "/favicon.ico"
        const val KEY_TITLE = "title"
        const val KEY_DESC = "description"
        const val KEY_ICON = "icon"

        const val BODY_STYLE_BOTTOM_PADDING = "document.body.style.paddingBottom='30%'"
        const val HL_INSTANCE = "const hl = new ElemsHighlighter();"
        const val HL_SELECT_DESC = "hl.selectText('$KEY_DESC');"
        const val HL_SELECT_TITLE = "hl.selectText('$KEY_TITLE');"
        const val HL_SELECT_IMAGE = "hl.selectImage('$KEY_ICON');"
        const val HL_COUNT_SELECTION = "hl.countSelections(hl.getCurrentGroup());"
        /**
         * %part% is replaced through REPLACE_PART, with selectionsJson here and with
         * crawlingSchema in HL_INIT_PARSE.
         */
        const val HL_SELECTED_PART = "hl.setSelected(%part%);"
        const val HL_PARSE_RESOURCES = "hl.parseResources();"
        const val HL_PARSE_NEXT_RESOURCE = "hl.parseNextResources();"
        const val HL_INIT_PARSE = "hl.initParser(%part%);"
        const val HL_GET_COMMON_SELECTION = "hl.getCommonSelectorsJSON();"
        const val HL_CLEAR_CURRENT_GROUP = "hl.clear(hl.getCurrentGroup());"
        const val HL_GET_SELECTED = "hl.getSelectedJSON(true)"
    }

    /**
     * Lazy, so the interactor is first built by onCreate's initialize call; onDestroy disposes it.
     */
    private val crawlerInteractor: CrawlerInteractor by lazy {
        CrawlerInteractor(crawlerServiceBinder)
    }
    /**
     * Replies are matched against crawlerScriptRequestId, so replies to an older request, or any
     * reply after onStop has reset the id to 0, are dropped.
     */
    private val crawlerScriptListener: ICrawlerScriptListenerAIDL.Stub = object : ICrawlerScriptListenerAIDL.Stub() {

        override fun onScriptRequestFinished(requestId: Int, script: String) {
            if (requestId == crawlerScriptRequestId) {
                crawlerScriptStatus = 2
                injectCrawlerScript(script)
            }
        }

        override fun onScriptRequestFailed(requestId: Int, errorCode: Int) {
            if (requestId == crawlerScriptRequestId) {
                view?.showScriptLoadedError()
            }
        }
    }
    /**
     * Stored as a context property; with no context it reads false and writes are silently
     * skipped.
     */
    private var isTutorialShown: Boolean
        get() {
            return if (context != null) {
                context!!.getProperty(PREFERENCE_KEY_CRAWLING_PAGE_TUTORIAL_SHOWN, false)
            } else false
        }
        private set(shown) {
            if (context != null) {
                context!!.setProperty(PREFERENCE_KEY_CRAWLING_PAGE_TUTORIAL_SHOWN, shown)
            }
        }

    // 0 - page loading, 1 - page loaded, 2 - script received, 3 - script injecting, 4 - highlighter ready
    private var crawlerScriptStatus: Int = 0
    private var crawlerScriptRequestId: Int = 0
    /**
     * Set in onCreate or restored from the saved state; reading either field before that throws.
     */
    private lateinit var selections: List<SelectionModel>
    private lateinit var currentSelection: SelectionModel
    var url: String? = null
    var sourceRequiresAuth: Boolean = false
    private var previewRequested: Boolean = false
    /**
     * Null until finishSelection runs; a non-null list means a collection started and accumulates
     * every received batch.
     */
    private var crawlerResources: MutableList<CrawlerResourceModel>? = null
    private var crawlingSchema: String = ""
    private var selectionFinishRequested: Boolean = false
    /**
     * Snapshot of the page's selections from HL_GET_SELECTED, replayed into the page after the
     * script is injected again.
     */
    private var selectionsJson: String = ""
    private var needShowFeedConfirmedFailed: Boolean = false
    var title: String = ""

    override fun onCreate(context: Context) {
        super.onCreate(context)

        selections = SelectionModel.getDefaultSelections(context)
        // Assumes the default list is non-empty; an empty list makes this index throw.
        currentSelection = selections[0]

        crawlerInteractor.initialize()
    }

    override fun attachView(view: CreateFeedView) {
        super.attachView(view)

        this.view?.setUserAgent(scrapingConfiguration.userAgent())
        url?.let {
            this.view?.setUrl(it)
        }

        // The flag is stored before showing, so the tutorial appears only once while the property
        // persists.
        if (!isTutorialShown) {
            isTutorialShown = true
            this.view?.showTutorial()
        }
    }

    override fun onStart() {
        super.onStart()

        // The error is shown 500 ms after start, and the flag is cleared only inside the delayed
        // block.
        if (needShowFeedConfirmedFailed) {
            Handler().postDelayed({
                needShowFeedConfirmedFailed = false
                view?.showErrorFeedConfirmedFailed()
            }, 500L)
        }
    }

    override fun onStop() {
        // Resetting the id makes late script replies ignored, and clearing both flags cancels
        // pending preview and finish callbacks.
        crawlerScriptRequestId = 0
        previewRequested = false
        selectionFinishRequested = false
        view?.hideProgress()

        super.onStop()
    }

    override fun onDestroy() {
        crawlerInteractor.dispose()

        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(BUNDLE_URL, url)
        outState.putInt(BUNDLE_SCRIPT_STATUS, crawlerScriptStatus)
        outState.putParcelableArrayList(BUNDLE_SELECTION, ArrayList(selections))
        outState.putParcelable(BUNDLE_CURRENT_SELECTION, currentSelection)
        outState.putString(BUNDLE_SELECTION_JSON, selectionsJson)
        outState.putBoolean(BUNDLE_CONFIRMED_FAILED, needShowFeedConfirmedFailed)

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle) {
        super.onViewStateRestored(savedInstanceState)

        url = savedInstanceState.getString(BUNDLE_URL)
        crawlerScriptStatus = savedInstanceState.getInt(BUNDLE_SCRIPT_STATUS)
        selections = savedInstanceState.getParcelableArrayList(BUNDLE_SELECTION)
        currentSelection = savedInstanceState.getParcelable(BUNDLE_CURRENT_SELECTION)
        selectionsJson = savedInstanceState.getString(BUNDLE_SELECTION_JSON)
        needShowFeedConfirmedFailed = savedInstanceState.getBoolean(BUNDLE_CONFIRMED_FAILED)
    }

    fun onPageStarted(url: String) {
        // Status returns to 0 on every navigation, so selection calls are skipped until the script
        // is injected into the new page.
        crawlerScriptStatus = 0

        if (this.url != url) {
            this.url = url
        }
    }

    fun onPageFinished() {
        crawlerScriptStatus = 1
        executeJsCode(BODY_STYLE_BOTTOM_PADDING)

        requestScript()
    }

    fun onSelectionChanged(selectionModel: SelectionModel) {
        this.currentSelection = selectionModel
        applyCurrentSelection()
        // The 250 ms delay gives the page time to apply the new selection before counting.
        updateNextButtonEnabling(250)
    }

    fun onPreviewClick() {
        view?.showProgress()

        // previewRequested is checked both in the JavaScript callback and again after the 250 ms
        // delay, so a cancel in either gap drops the result.
        previewRequested = true
        executeJsCode(HL_PARSE_RESOURCES) {
            if (previewRequested) {
                Handler().postDelayed({
                    if (previewRequested) {
                        previewRequested = false
                        view?.hideProgress()
                        val parsed = parseResources(it)
                        if (parsed.isEmpty()) {
                            view?.showErrorEmptyItems()
                        } else {
                            view?.showSourcePreview(parsed)
                        }
                    }
                }, 250L)
            }
        }
    }

    fun finishSelection() {
        // An empty, non-null list marks an active collection for onNextResourcesReady.
        crawlerResources = ArrayList()

        view?.showProgress()
        selectionFinishRequested = true
        // The common selectors JSON becomes the crawling schema, which is substituted into
        // initParser, and only then is the first batch requested.
        executeJsCode(HL_GET_COMMON_SELECTION) {
            crawlingSchema = it
            executeJsCode(HL_INIT_PARSE.replace(REPLACE_PART, crawlingSchema)) {
                if (selectionFinishRequested) requestNextResources()
            }
        }
    }

    /**
     * Batches are pulled one at a time until an empty one arrives. For example, a batch of 3 items
     * is appended and the next is requested, then an empty batch builds the source with those 3.
     * If the very first batch is empty, showErrorEmptyItems is shown. If url is null, the failure
     * error is shown. Unparseable JSON counts as an empty batch.
     */
    fun onNextResourcesReady(rawResource: String) {
        val receivedResources = parseResources(rawResource)
        val resources = crawlerResources

        // A collection cancelled by onProgressViewClick or onStop ignores further batches.
        if (resources != null && !selectionFinishRequested) return

        // When finishSelection never ran, resources is null: non-empty batches still request more
        // but are not stored, and an empty batch ends in the failure error.
        if (resources != null && resources.isEmpty() && receivedResources.isEmpty()) {
            Handler().post {
                view?.showErrorEmptyItems()
            }
        } else if (receivedResources.isNotEmpty()) {
            resources?.addAll(receivedResources)
            requestNextResources()
        } else if (resources != null &&
            createSourceModel(crawlingSchema)?.also { source -> view?.showSourceConfirmation(source, resources) } != null) {
            // nothing
        } else {
            view?.showErrorFeedConfirmedFailed()
        }
    }

    fun onClearClick() {
        executeJsCode(HL_CLEAR_CURRENT_GROUP) {
            applyCurrentSelection()
            updateNextButtonEnabling()
        }
    }

    fun onRetryClick() {
        requestScript()
    }

    fun onWebViewTouch() {
        // Only after the script is ready; the 250 ms delay lets the page handle the touch before
        // counting and snapshotting.
        if (crawlerScriptStatus == 4) {
            updateNextButtonEnabling(250L)
            saveSelectionState(250L)
        }
    }

    fun onFeedConfirmedFailed() {
        needShowFeedConfirmedFailed = true
    }

    fun onProgressViewClick() {
        previewRequested = false
        selectionFinishRequested = false
        view?.hideProgress()
    }

    private fun injectCrawlerScript(script: String) {
        // Skips re-injection once the script is ready; status 3 marks injection in progress.
        if (crawlerScriptStatus != 4) {
            crawlerScriptStatus = 3

            view?.executeScript(script) {
                executeJsCode(HL_INSTANCE) {
                    // Status 4 is set only after `hl` exists, since every selection call depends
                    // on it.
                    crawlerScriptStatus = 4
                    if (selectionsJson.isNotEmpty()) {
                        executeJsCode(HL_SELECTED_PART.replace(REPLACE_PART, selectionsJson)) {
                            // Each saved selection is replayed without a callback; the current one
                            // is applied last so it ends up as the active group.
                            for (selection in selections) {
                                applySelectionToWebView(selection, null)
                            }
                            applyCurrentSelection()
                        }
                    } else {
                        applyCurrentSelection()
                    }
                }
                executeJsCode("")
            }
        }
    }

    private fun applySelectionToWebView(selection: SelectionModel, postExecute: ((String) -> Unit)?) {
        // Unknown selection states map to an empty script, so nothing runs and postExecute is
        // never called.
        if (crawlerScriptStatus == 4) {
            val script = when (selection.state) {
                SelectionModel.SELECTION_TITLES -> HL_SELECT_TITLE
                SelectionModel.SELECTION_DESCRIPTIONS -> HL_SELECT_DESC
                SelectionModel.SELECTION_IMAGES -> HL_SELECT_IMAGE
                else -> ""
            }

            if (script.isNotEmpty()) {
                executeJsCode(script) {
                    postExecute?.invoke(it)
                }
            }
        }
    }

    private fun applyCurrentSelection() {
        // The view's selection states and the Next button are refreshed only after the page has
        // applied the selection.
        applySelectionToWebView(currentSelection) {
            view?.setSelectionStates(selections, currentSelection)
            updateNextButtonEnabling()
        }
    }

    private fun executeJsCode(script: String, postExecute: ((String) -> Unit)? = null) {
        // A missing callback is replaced by a no-op so the view always receives one.
        view?.executeScript(script, postExecute ?: {})
    }

    private fun createSourceModel(schema: String): CrawlerSourceModel? {
        val currentUrl: String? = url

        if (currentUrl != null) {
            val resourceId = UrlUtil.generateResourceIdByLink(currentUrl)

            val source = CrawlerSourceModel(resourceId, title)
            // A malformed url makes this constructor throw MalformedURLException, which is not
            // caught here.
            val urlData = URL(currentUrl)
            val mainUrl = urlData.protocol + "://" + urlData.host

            source.crawlingSchema = schema
            source.crawlingUrl = currentUrl
            source.url = mainUrl
            source.image = mainUrl + FAV_ICO
            source.requiresAuth = sourceRequiresAuth

            return source
        } else {
            return null
        }
    }

    private fun parseResources(raw: String): List<CrawlerResourceModel> {
        // Any failure, such as input that is not an array or an element that is not an object,
        // returns an empty list rather than partial results.
        try {
            val jsonArray = JSONArray(raw)
            val resource = ArrayList<JSONObject>()

            for (i in 0 until jsonArray.length()) {
                resource.add(jsonArray.getJSONObject(i))
            }

            val parsedResources = ArrayList<CrawlerResourceModel>()
            for (item in resource) {
                // Missing keys become empty strings, and the URL model is always filled with empty
                // strings.
                val itemTitle = item.optString(KEY_TITLE, "")
                val itemDesc = item.optString(KEY_DESC, "")
                val itemIcon = item.optString(KEY_ICON, "")

                parsedResources.add(CrawlerResourceModel(itemTitle, itemDesc, itemIcon, CrawlerUrlModel("", "", "")))
            }
            return parsedResources
        } catch (e: Exception) {
            return emptyList()
        }
    }

    private fun requestNextResources() {
        executeJsCode(HL_PARSE_NEXT_RESOURCE)
    }

    private fun updateNextButtonEnabling(delay: Long = 0L) {
        // A new Handler is created on each call, and the count runs after the given delay.
        Handler().postDelayed({
            executeJsCode(HL_COUNT_SELECTION) {
                try {
                    // A result that is not an integer is ignored, leaving the button state
                    // unchanged.
                    val nSelected = Integer.parseInt(it)
                    view?.setNextEnable(nSelected > 0)
                } catch (ignored: Exception) {
                }
            }
        }, delay)
    }

    private fun saveSelectionState(timeout: Long) {
        // The snapshot is saved only after the delay, so a state save inside that window keeps the
        // older JSON.
        Handler().postDelayed({
            executeJsCode(HL_GET_SELECTED) {
                selectionsJson = it
            }
        }, timeout)
    }

    private fun requestScript() {
        // A new id per request makes replies to earlier requests stale for the listener.
        crawlerScriptRequestId = NetworkingConstants.nextId.incrementAndGet()
        crawlerInteractor.requestScript(crawlerScriptRequestId, crawlerScriptListener)
    }
}
