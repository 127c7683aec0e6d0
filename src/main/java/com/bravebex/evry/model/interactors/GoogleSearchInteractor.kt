/*
 * Runs Google text, image and video searches through the repository and scrapes the returned HTML
 * into result lists with Jsoup. Each public query method turns an empty query into an empty list;
 * otherwise it maps the repository's HTML through one private parser and applies withDefaults with
 * the injected schedulers. The parsers keep no state between calls, and image parsing reuses the
 * one Gson instance.
 */
package com.bravebex.evry.model.interactors

import com.bravebex.evry.extensions.withDefaults
import com.bravebex.evry.model.data.remote.data.result.ImageSearchResult
import com.bravebex.evry.model.data.remote.data.result.TextSearchResult
import com.bravebex.evry.model.data.remote.data.result.VideoSearchResult
import com.bravebex.evry.model.data.repositories.GoogleSearchRepository
import com.bravebex.evry.model.search.SearchItemTypes
import com.bravebex.evry.model.search.YoutubeThumbnails
import com.bravebex.evry.model.system.SchedulersProvider
import com.bravebex.networking.data.SocialResources
import com.google.gson.Gson
import io.reactivex.Single
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.select.Elements
import javax.inject.Inject

class GoogleSearchInteractor @Inject constructor(
    private val searchRepository: GoogleSearchRepository,
    private val schedulers: SchedulersProvider
) {
    private val gson = Gson()

    /**
     * An empty query never reaches the repository, and the Single emits an empty list at once;
     * otherwise the page index and page size are passed on unchanged.
     */
    fun queryText(query: String, currentPage: Int, perPageItems: Int): Single<List<TextSearchResult>> =
        if (query.isEmpty()) Single.just(listOf())
        else searchRepository.queryText(query, currentPage, perPageItems)
            .map { parseSearchResultsFromHtml(it) }
            .withDefaults(schedulers)

    /**
     * Parsing is mapped after withDefaults here, while the text and video queries map before it.
     */
    fun queryImages(query: String, currentPage: Int, perPageItems: Int): Single<List<ImageSearchResult>> =
            if(query.isEmpty()) Single.just(listOf())
            else searchRepository.queryImages(query, currentPage, perPageItems)
                .withDefaults(schedulers)
                .map { parseImages(it) }

    fun queryVideos(query: String, currentPage: Int, perPageItems: Int): Single<List<VideoSearchResult>> =
        if (query.isEmpty()) Single.just(listOf())
        else searchRepository.queryVideos(query, currentPage, perPageItems)
            .map { parseVideos(it) }
            .withDefaults(schedulers)

    /**
     * Builds one TextSearchResult per div.rc block, in document order, so a page with no such
     * blocks yields an empty list.
     */
    private fun parseSearchResultsFromHtml(html: String): List<TextSearchResult> {
        val doc: Document = Jsoup.parse(html)
        val results = mutableListOf<TextSearchResult>()

        val sites: Elements = doc.select("div.rc")

        for (site in sites) {
            var primaryTagSelector = site.select("h3.r")
            val text = primaryTagSelector.text()
            // Some results carry their title in div.r rather than h3.r, so an empty h3.r text
            // switches the selector used for both the title and the link.
            if (text.isEmpty()) {
                primaryTagSelector = site.select("div.r")
            }

            val title = primaryTagSelector.text()
            val link = primaryTagSelector.select("a").attr("href")
            val description = site.select("span.st").text()
            val result = TextSearchResult(SearchItemTypes.TYPE_TEXT, title, link, description)
            results.add(result)
        }
        return results
    }
    private fun parseImages(html: String): List<ImageSearchResult> {
        val doc: Document = Jsoup.parse(html)
        val results = ArrayList<ImageSearchResult>()

        val images = doc.select("div.ivg-i")

        for (image in images) {
            // Each div.ivg-i holds its image data as JSON text in div.rg_meta, which Gson maps by
            // field name onto ImageSearchResult.
            val metadata = image.select("div.rg_meta").text()
            val imageResult = gson.fromJson(metadata, ImageSearchResult::class.java)
            results.add(imageResult)
        }
        return results
    }

    private fun parseVideos(html: String): List<VideoSearchResult> {
        val doc: Document = Jsoup.parse(html)
        val results = arrayListOf<VideoSearchResult>()
        val videos = doc.select("div.rc")
        for (video in videos) {
            val name = video.select("h3.LC20lb").text()
            val video_url = video.select("div.r > a").attr("href")
            val thumbnail = getYoutubeThumbnail(video_url)
            // Keeps the text after the play marker, so "▶ 3:45" becomes "3:45"; without the marker
            // the duration is empty.
            val time = video.select("span.vdur").text().substringAfter("▶ ", "")
            val description = video.select("span.st").text()
            // Keeps the part before the first " - ", so "Channel - Uploaded" gives "Channel";
            // empty text gives an empty name.
            val channelName = video.select("div.slp").text().split(" - ").first()
            val videoResult = VideoSearchResult(
                name, video_url, time, thumbnail, description, channelName, null
            )
            results.add(videoResult)
        }
        return results
    }

    /**
     * Returns the YoutubeThumbnails URL only when SocialResources.YOUTUBE_PATTERN matches
     * somewhere in the link; any other link gets an empty thumbnail.
     */
    private fun getYoutubeThumbnail(url: String): String {
        return if (SocialResources.YOUTUBE_PATTERN.toRegex().containsMatchIn(url)) {
            YoutubeThumbnails.getUrlFromLink(url)
        } else {
            ""
        }
    }

    companion object
}
