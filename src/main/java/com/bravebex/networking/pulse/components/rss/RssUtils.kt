/*
 * Finds RSS and Atom feeds for a site, checks them by downloading and parsing, and turns feed
 * items into ResourceModel objects, with every request going through the injected fetcher.
 * findAllRssFromHtml first tries the fetched page itself as a feed; otherwise it collects
 * candidate links from the HTML and keeps only the ones whose response parses. parseRssByUrl
 * handles RSS channels and Atom feeds, and it can make extra requests to fill in a missing title
 * or description. loadRss reads a feed through RSSReader and maps each item to a ResourceModel,
 * with all items sharing one provider. Each request sends the same desktop browser User-Agent
 * header.
 */
package com.bravebex.networking.pulse.components.rss

import com.bravebex.infrastructure.FdLog
import com.bravebex.infrastructure.network.FetchRequest
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.networking.pulse.components.url.UrlUtil
import com.bravebex.networking.pulse.services.data.ResourceModel
import com.bravebex.networking.services.models.sources.TextSourceModel
import java.net.MalformedURLException
import java.net.URL
import org.jsoup.Jsoup
import org.jsoup.nodes.Element
import org.jsoup.parser.Parser
import org.jsoup.safety.Safelist

class RssUtils(private val fetcher: IFetcher) {

    fun loadRss(rssUrl: String): List<ResourceModel> {
        val rssChannel = RSSReader().load(rssUrl, fetcher)
        // One provider object is built per feed and attached to every item below, so all items
        // share the same channel title, link, icon and description.
        val provider = TextSourceModel("", rssChannel.title).apply {
            url = rssChannel.link?.toString() ?: ""
            image = rssChannel.icon ?: ""
            this.rssUrl = rssUrl
            description = rssChannel.description ?: ""
        }
        return rssChannel.items.map { item ->
            item.description = item.description.takeUnless { it.isNullOrBlank() } ?: item.content
            // The id comes from the link when there is one; otherwise it comes from the title plus
            // the description, so items without links get a stable id only if that text is stable.
            ResourceModel(
                UrlUtil.generateResourceIdByLink(item.link?.toString() ?: ((item.title ?: "") + (item.description ?: ""))),
                item.title ?: "",
                1
            ).apply {
                url = item.link?.toString() ?: ""
                icon = getIconFromRssItem(item)
                this.provider = provider
                // Only the cleaned text is kept here, because getIconFromRssItem handles the image
                // URLs itself.
                description = cutImagesFromDescription(item.description ?: "").first
                creationDate = item.pubDate?.time ?: 0L
                contentAuthor = item.author ?: ""
                metaTags = listOf("text")
                categories.addAll(item.categories.filterNotNull())
            }
        }
    }


    /**
     * Returns at most one feed when the page itself parses as a feed, otherwise every valid feed
     * linked from the HTML, and an empty list if anything throws, including a malformed
     * initialUrl.
     */
    fun findAllRssFromHtml(initialUrl: String): List<TextSourceModel> {
        var result = listOf<TextSourceModel>()
        try {
            val desktopVersionUrl = getDesktopVersionUrl(initialUrl)

            val response = fetcher.fetch(FetchRequest("GET", desktopVersionUrl, null, defaultHeaders()))
            if (response.responseStatus.isSuccessStatus()) {
                // The final URL after redirects is used, so feed and relative-link resolution work
                // from where the page actually ended up.
                val rss = response.responseFilnalUrl?.let {
                    parseRssByUrl(it, response.responseText)
                }
                if (rss != null) {
                    result = listOf(rss)
                }
            }

            // HTML discovery runs only when the page did not parse as a feed.
            if (result.isEmpty()) {
                response.responseFilnalUrl?.let {
                    result = getAllRssFromHtml(it, response.responseText)
                }
            }
        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }

        return result
    }

    fun getAllRssFromHtml(url: String, html: String): List<TextSourceModel> {
        //check rss for valid
        return filterInvalidRssLinks(getAllRssLinksFromHtml(url, html))
    }

    /**
     * Each candidate costs one request, made one after another; links that fail, return a non-2xx
     * status or parse as neither RSS nor Atom are dropped.
     */
    fun filterInvalidRssLinks(links: List<RssLinkWithTitle>): List<TextSourceModel> {
        val result = arrayListOf<TextSourceModel>()
        links.forEach { link ->
            val response = fetcher.fetch(FetchRequest("GET", link.href, null, defaultHeaders()))

            if (response.responseStatus.isSuccessStatus()) {
                val rss = response.responseFilnalUrl?.let {
                    parseRssByUrl(it, response.responseText, link.title)
                }
                if (rss != null) {
                    result.add(rss)
                }
            }
        }
        return result
    }

    fun getAllRssLinksFromHtml(pageUrl: String, html: String): List<RssLinkWithTitle> {
        // A hash set is used because RssLinkWithTitle compares by href alone, so a URL found in
        // both a link tag and an anchor is kept once, whichever title was added first.
        val result = hashSetOf<RssLinkWithTitle>()

        val doc = Jsoup.parse(html)
        val linkElements = doc.select("link[type=application/rss+xml]")
        result.addAll(linkElements.map {
            var href = it.attr("href")

            // Protocol-relative links take the page's scheme, root-relative links take its scheme
            // and authority, and anything else is resolved against the full page URL.
            if (href.startsWith("//")) {
                href = getProtocolHref(pageUrl, href)
            } else if (href.startsWith("/")){
                href = getHostHref(pageUrl, href)
            } else {
                href = resolveHref(pageUrl, href)
            }
            RssLinkWithTitle(it.attr("title"), href)
        })
        // Any anchor whose href contains "rss" is a candidate; unsuitable ones are removed later
        // by filterInvalidRssLinks.
        val rssElements = doc.select("a[href*=rss]")
        result.addAll(rssElements.map {
            var href = it.attr("href")
            if (href.startsWith("//")) {
                href = getProtocolHref(pageUrl, href)
            } else if (href.startsWith("/")) {
                href = getHostHref(pageUrl, href)
            } else {
                href = resolveHref(pageUrl, href)
            }
            RssLinkWithTitle(it.attr("title"), href)
        })
        return result.toList()
    }

    /**
     * Returns null when the XML has neither a channel nor a feed element, or when parsing throws;
     * RSS is tried before Atom.
     */
    fun parseRssByUrl(url: String, xml: String, title: String? = null): TextSourceModel? {
        var result: TextSourceModel? = null
        try {
            val doc = Jsoup.parse(xml, "", Parser.xmlParser())
            val channels = doc.select("channel")
            //if is channel
            val channel = channels.first()
            if (channel != null) {
                result = parseRssChannel(channel, url, title)
            }

            //if is feed
            if (result == null) {
                val feed = doc.select("feed").first()
                if (feed != null) {
                    result = parseAtomFeed(feed, url, title)
                }
            }

        } catch (e: Exception) {
            FdLog.e(TAG, e)
        }
        return result
    }

    fun getDescriptionFromUrl(url: String): String? {
        val response = fetcher.fetch(FetchRequest("GET", url, null, defaultHeaders()))
        return if (response.responseStatus.isSuccessStatus()) {
            val html = response.responseText
            try {
                // If there is no og:description tag, this yields an empty string rather than null.
                return Jsoup.parse(html).head()
                    .select("meta[property=og:description]")
                    .attr("content")
                    .toString()
            } catch (e: Exception) {
                FdLog.e(TAG, e)
                null
            }
        } else {
            null
        }
    }

    fun getTitleFromUrl(url: String): String? {
        try {
            val response = fetcher.fetch(FetchRequest("GET", url, null, defaultHeaders()))
            return if (response.responseStatus.isSuccessStatus()) {
                val html = response.responseText
                // A page with no title element throws at the non-null assertion; the catch below
                // turns that into null.
                return Jsoup.parse(html).head()
                    .select("title")
                    .first()!!
                    .text()
            } else {
                null
            }
        } catch (e: Exception) {
            return null
        }
    }

    fun getDesktopVersionUrl(initialUrl: String): String {
        // Convert mobile version to desktop version
        val url = URL(initialUrl)

        val protocol = url.protocol
        var host = url.host
        if (host.startsWith("m.")) {
            host = host.removePrefix("m.")
        }
        if (host.startsWith("mobile.")) {
            host = host.removePrefix("mobile.")
        }
        val path = url.path
        val queryParams = url.query
        // Only protocol, host, port, path and query are rebuilt. A bad URL throws
        // MalformedURLException to the caller.
        val desktopVersionUrl = StringBuilder()
            .append(protocol)
            .append("://")
            .append(host)
            .append(if (url.port == -1) "" else ":" + url.port)
            .append(path ?: "")
            .append(if (queryParams.isNullOrEmpty()) "" else "?$queryParams")
            .toString()

        return desktopVersionUrl
    }


    private fun parseRssChannel(channel: Element, url: String, title: String?): TextSourceModel {
        // The feed's own URL is the default site link when the channel has no usable link element.
        var feedHref = url
        val feedHrefFromUrl = channel.select("link").first()?.text()
        if (!feedHrefFromUrl.isNullOrBlank()) {
            feedHref = when {
                feedHrefFromUrl.startsWith("//") -> {
                    getProtocolHref(url, feedHrefFromUrl)
                }
                feedHrefFromUrl.startsWith("/") -> {
                    getHostHref(url, feedHrefFromUrl)
                }
                else -> feedHrefFromUrl
            }
        }
        // Title fallback order: channel title, caller's title, the HTML title of the site link (a
        // network request), then the link itself, skipping blank values at each step.
        val feedTitle =
            channel.select("title").first()?.text()?.takeIf { it.isNotBlank() } ?: title?.takeIf { it.isNotBlank() }
                ?: getTitleFromUrl(feedHref)?.takeIf { it.isNotBlank() } ?: feedHref
        val feedDescription =
            channel.select("description").first()?.text() ?: getDescriptionFromUrl(feedHref) ?: ""
        val imageUrl = channel.select("image")
            .select("url").first()?.text() ?: getHostHref(feedHref, "/favicon.ico")

        return TextSourceModel("", feedTitle).apply {
            this.url = feedHref
            image = imageUrl ?: ""
            rssUrl = url
            description = feedDescription
        }
    }


    private fun parseAtomFeed(feed: Element, url: String, title: String?): TextSourceModel {
        var feedHref = url
        // Jsoup's Elements.attr returns the href of the first matched link element that has one,
        // in document order, which can be inside an entry if the feed has no earlier link.
        val feedHrefFromUrl = feed.select("link").attr("href")
        if (!feedHrefFromUrl.isNullOrBlank()) {
            feedHref = when {
                feedHrefFromUrl.startsWith("//") -> {
                    getProtocolHref(url, feedHrefFromUrl)
                }
                feedHrefFromUrl.startsWith("/") -> {
                    getHostHref(url, feedHrefFromUrl)
                }
                else -> feedHrefFromUrl
            }
        }
        val feedTitle =
            feed.select("title").first()?.text()?.takeIf { it.isNotBlank() } ?: title?.takeIf { it.isNotBlank() }
                ?: getTitleFromUrl(feedHref)?.takeIf { it.isNotBlank() } ?: feedHref
        val feedDescription =
            feed.select("subtitle").first()?.text() ?: getDescriptionFromUrl(feedHref) ?: ""
        val imageUrl = feed.select("icon").first()?.text() ?: getHostHref(feedHref, "/favicon.ico")

        return TextSourceModel("", feedTitle).apply {
            this.url = feedHref
            image = imageUrl ?: ""
            rssUrl = url
            description = feedDescription
        }
    }

    // Turns escaped markup in a description back into HTML before it is parsed
    private val xmlUnescape: (String) -> String = { Parser.unescapeEntities(it, false) }

    /**
     * Example: "&lt;p&gt;Hi&lt;img src='a.jpg'&gt;&lt;/p&gt;" is unescaped, "a.jpg" is collected,
     * the img is removed, and "<p>Hi</p>" remains after relaxed cleaning. Images without a src are
     * removed but not collected.
     */
    fun cutImagesFromDescription(text: String): Pair<String, List<String>> {
        val urls = arrayListOf<String>()
        val doc = Jsoup.parse(xmlUnescape(text))
        val imgElements = doc.select("img")
        imgElements.forEach { img ->
            val url = img.attr("src")
            if (url.isNotEmpty()) {
                urls.add(url)
            }
            img.remove()
        }
        val description = Jsoup.clean(doc.body().html(), Safelist.relaxed())
        // Image URLs on feeds.feedburner.com are excluded from the returned icon candidates.
        val iconUrls = urls.filter {
            !it.contains("feeds.feedburner.com", ignoreCase = true)
        }
        return Pair(description, iconUrls)
    }

    fun getIconFromRssItem(item: RSSItem): String {
        val (_, iconUrls) = cutImagesFromDescription(item.description ?: "")
        // Priority: the widest media thumbnail, then the first remaining image in the description,
        // then media content marked as an image, then an image enclosure, and otherwise an empty
        // string.
        return if (item.thumbnails != null && item.thumbnails.isNotEmpty()) {
            getMaxThumbnailUrl(item.thumbnails)
        } else if (iconUrls.isNotEmpty()) {
            iconUrls.first()
        } else if (item.mediaContent != null && (item.mediaContent.medium.contains("image") || item.mediaContent.mimeType.contains(
                "image"
            ))
        ) {
            item.mediaContent.url.toString()
        } else if (item.enclosure != null && item.enclosure.mimeType.contains("image")) {
            item.enclosure.url?.toString() ?: ""

        } else {
            ""
        }
    }

    /**
     * Ties in width go to the first thumbnail; an empty list gives "".
     */
    fun getMaxThumbnailUrl(thumbnails: List<MediaThumbnail>): String = thumbnails.maxByOrNull { it.width }?.url?.toString() ?: ""

    fun getProtocolHref(initialUrl: String, host: String): String {
        return URL(initialUrl).protocol + ":" + host
    }

    fun getHostHref(initialUrl: String, path: String): String {
        return try {
            val url = URL(initialUrl)
            url.protocol + "://" + url.authority + path
        } catch (e: MalformedURLException) {
            path
        }
    }

    private fun resolveHref(pageUrl: String, href: String): String {
        return try {
            URL(URL(pageUrl), href).toString()
        } catch (e: MalformedURLException) {
            href
        }
    }

    data class RssLinkWithTitle (val title: String, val href: String) {
        /**
         * Equality and hashCode use only href, so two links with different titles but the same URL
         * count as duplicates.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (javaClass != other?.javaClass) return false

            other as RssLinkWithTitle

            if (href != other.href) return false

            return true
        }

        override fun hashCode(): Int {
            return href.hashCode()
        }
    }

    companion object {
        private const val TAG = "RssUtils"
        private const val USER_AGENT =
            "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_5) AppleWebKit/603.2.4 (KHTML, like Gecko) Version/10.1.1 Safari/603.2.4"
        private fun defaultHeaders(): MutableMap<String, String> {
            return hashMapOf("User-Agent" to USER_AGENT)
        }
        /**
         * Only statuses 200 to 299 count as success; redirects are expected to be followed by the
         * fetcher, which reports a final URL.
         */
        private fun Int.isSuccessStatus() = this in 200..299
    }

}
