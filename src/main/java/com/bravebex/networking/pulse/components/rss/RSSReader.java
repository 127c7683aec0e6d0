/*
 * Turns a feed URL or XML text into an RSSFeed. load fetches the text and hands it to parse, which
 * builds a namespace-aware DOM and picks parseRss or parseAtom by the local name of the root
 * element. Both fill RSSFeed and RSSItem through the helpers below: those helpers look only at
 * direct children, while readMedia searches the whole item for media elements. Every failure
 * reaches the caller as RSSReaderException. The reader keeps no state between calls, since its
 * only fields are static constants and each date parse builds its own formatter.
 */
package com.bravebex.networking.pulse.components.rss;

import android.net.Uri;

import com.bravebex.infrastructure.network.FetchRequest;
import com.bravebex.infrastructure.network.FetchResponse;
import com.bravebex.infrastructure.network.IFetcher;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads an RSS 2.0 (or RDF) channel or an Atom feed from a URL through the app's fetcher.
 */
public class RSSReader {
    /**
     * Namespace URIs of the media, content and dc extensions. children() skips elements in them,
     * so an extension element such as a dc title never stands in for the plain one. childTextNS
     * and readMedia reach them by URI.
     */
    private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";
    private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
    private static final String DC_NS = "http://purl.org/dc/elements/1.1/";

    /**
     * date() tries these in order and the first that parses wins. RFC 822 forms come first for RSS
     * pubDate, then ISO 8601 forms for Atom and dc:date. "2021-03-04T05:06:07Z" matches the first
     * ISO pattern, because XXX reads Z as UTC. SimpleDateFormat ignores trailing text, so the
     * bare-day pattern last takes the date part of any text that starts with one.
     */
    private static final String[] DATE_FORMATS = {
            "EEE, d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm:ss zzz",
            "d MMM yyyy HH:mm:ss Z",
            "EEE, d MMM yyyy HH:mm Z",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd"
    };

    /**
     * Fetches and parses the feed. A failed fetch, a non-2xx status or a document that is neither
     * RSS nor Atom throws RSSReaderException.
     */
    public RSSFeed load(String url, IFetcher fetcher) throws RSSReaderException {
        FetchResponse response;
        try {
            // Any exception thrown by the fetch is wrapped with status 0, so getStatus can tell a
            // failed fetch from an HTTP error.
            response = fetcher.fetch(new FetchRequest("GET", url, null, null));
        } catch (Exception e) {
            throw new RSSReaderException("Cannot fetch " + url, e);
        }
        int status = response.getResponseStatus();
        // Only 2xx goes on. A 304 or a 404, for example, throws with that status and the body is
        // not read.
        if (status < 200 || status >= 300) {
            throw new RSSReaderException(status, "Server returns code " + status + " for " + url);
        }
        // Exceptions from parse pass through unchanged.
        return parse(response.getResponseText());
    }

    public RSSFeed parse(String xml) throws RSSReaderException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Namespace awareness gives elements the local names and URIs that localName, children
            // and childTextNS rely on. Without it, getLocalName is null, the name falls back to
            // "rdf:RDF" and an RDF root would not be recognised.
            factory.setNamespaceAware(true);
            factory.setExpandEntityReferences(false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            // Every external entity or DTD the document refers to is read as empty input, so
            // parsing does not load another resource.
            builder.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            // The text is trimmed because an XML declaration after leading whitespace fails to
            // parse. A null xml throws here too and becomes the same exception.
            document = builder.parse(new InputSource(new StringReader(xml.trim())));
        } catch (Exception e) {
            throw new RSSReaderException("Not an XML document", e);
        }
        Element root = document.getDocumentElement();
        String rootName = localName(root);
        if ("feed".equals(rootName)) {
            return parseAtom(root);
        }
        if ("rss".equals(rootName) || "RDF".equals(rootName)) {
            return parseRss(root);
        }
        // Status 0 because no HTTP status applies to a document of the wrong kind.
        throw new RSSReaderException(0, "Not a feed: <" + rootName + ">");
    }

    private RSSFeed parseRss(Element root) throws RSSReaderException {
        // Only the first channel is read.
        Element channel = child(root, "channel");
        if (channel == null) {
            throw new RSSReaderException(0, "RSS without channel");
        }
        RSSFeed feed = new RSSFeed();
        String title = childText(channel, "title");
        feed.title = title != null ? title : "";
        feed.link = uri(childText(channel, "link"));
        feed.description = childText(channel, "description");
        Element image = child(channel, "image");
        if (image != null) {
            feed.icon = childText(image, "url");
        }
        // RSS 2.0 keeps the items in the channel, RDF beside it.
        Element itemsParent = child(channel, "item") != null ? channel : root;
        // Items keep document order. Text fields are trimmed, and absent ones stay null.
        for (Element itemElement : children(itemsParent, "item")) {
            RSSItem item = new RSSItem();
            item.title = childText(itemElement, "title");
            item.link = uri(childText(itemElement, "link"));
            item.description = childText(itemElement, "description");
            item.content = childTextNS(itemElement, CONTENT_NS, "encoded");
            item.pubDate = date(childText(itemElement, "pubDate"));
            // The date falls back to dc:date when pubDate is absent or matches no format. An item
            // with only a dc:date of 2021-03-04 gets midnight UTC of that day.
            if (item.pubDate == null) {
                item.pubDate = date(childTextNS(itemElement, DC_NS, "date"));
            }
            item.author = childText(itemElement, "author");
            if (item.author == null) {
                item.author = childTextNS(itemElement, DC_NS, "creator");
            }
            for (Element category : children(itemElement, "category")) {
                // Category text is trimmed; an empty category adds an empty string.
                item.categories.add(category.getTextContent().trim());
            }
            readMedia(itemElement, item);
            Element enclosure = child(itemElement, "enclosure");
            if (enclosure != null) {
                // getAttribute gives "" for a missing attribute. A missing url therefore yields a
                // null Uri, and a missing type yields a "" mime type. Medium is always "" for
                // enclosures.
                item.enclosure = new MediaContent(uri(enclosure.getAttribute("url")), "", enclosure.getAttribute("type"));
            }
            feed.items.add(item);
        }
        return feed;
    }

    private RSSFeed parseAtom(Element root) {
        RSSFeed feed = new RSSFeed();
        String title = childText(root, "title");
        feed.title = title != null ? title : "";
        feed.link = atomLink(root);
        feed.description = childText(root, "subtitle");
        feed.icon = childText(root, "icon");
        if (feed.icon == null) {
            // The logo is used only when icon is absent.
            feed.icon = childText(root, "logo");
        }
        for (Element entry : children(root, "entry")) {
            RSSItem item = new RSSItem();
            item.title = childText(entry, "title");
            item.link = atomLink(entry);
            item.description = childText(entry, "summary");
            item.content = childText(entry, "content");
            item.pubDate = date(childText(entry, "published"));
            if (item.pubDate == null) {
                // The updated date is used when published is absent or unparsable.
                item.pubDate = date(childText(entry, "updated"));
            }
            Element author = child(entry, "author");
            if (author != null) {
                item.author = childText(author, "name");
            }
            for (Element category : children(entry, "category")) {
                // Atom keeps the category in the term attribute, so a category without a term adds
                // "".
                item.categories.add(category.getAttribute("term"));
            }
            readMedia(entry, item);
            for (Element link : children(entry, "link")) {
                // When several enclosure links exist the last one wins, because each overwrites
                // the one before.
                if ("enclosure".equals(link.getAttribute("rel"))) {
                    item.enclosure = new MediaContent(uri(link.getAttribute("href")), "", link.getAttribute("type"));
                }
            }
            feed.items.add(item);
        }
        return feed;
    }

    /**
     * media:thumbnail and media:content, also those inside a media:group.
     */
    private void readMedia(Element itemElement, RSSItem item) {
        // The search covers all descendants, not just children, which is how thumbnails inside a
        // media:group are found. All thumbnails are kept in document order. A missing or
        // non-numeric width or height becomes 0.
        NodeList thumbnails = itemElement.getElementsByTagNameNS(MEDIA_NS, "thumbnail");
        for (int i = 0; i < thumbnails.getLength(); i++) {
            Element thumbnail = (Element) thumbnails.item(i);
            item.thumbnails.add(new MediaThumbnail(uri(thumbnail.getAttribute("url")),
                    number(thumbnail.getAttribute("width")), number(thumbnail.getAttribute("height"))));
        }
        NodeList contents = itemElement.getElementsByTagNameNS(MEDIA_NS, "content");
        // Only the first media:content in document order is kept.
        if (contents.getLength() > 0) {
            Element content = (Element) contents.item(0);
            item.mediaContent = new MediaContent(uri(content.getAttribute("url")),
                    content.getAttribute("medium"), content.getAttribute("type"));
        }
    }

    /**
     * The alternate link (or the one without rel) of an Atom feed or entry.
     */
    private Uri atomLink(Element parent) {
        for (Element link : children(parent, "link")) {
            String rel = link.getAttribute("rel");
            // The first link with no rel, or with rel alternate, wins. Links such as self or
            // enclosure are passed over, and null comes back when none qualifies.
            if (rel.isEmpty() || "alternate".equals(rel)) {
                return uri(link.getAttribute("href"));
            }
        }
        return null;
    }

    private static String localName(Node node) {
        // Falls back to the qualified name when the node has no local name.
        return node.getLocalName() != null ? node.getLocalName() : node.getNodeName();
    }

    /**
     * Direct children named so, in any namespace but the media, content and dc ones.
     */
    private static java.util.List<Element> children(Element parent, String name) {
        java.util.List<Element> result = new java.util.ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(localName(node))) {
                String ns = node.getNamespaceURI();
                // An element in any other namespace, or in none, is kept. RSS 2.0 elements without
                // a namespace and Atom or RDF elements with one are therefore matched alike.
                if (!MEDIA_NS.equals(ns) && !CONTENT_NS.equals(ns) && !DC_NS.equals(ns)) {
                    result.add((Element) node);
                }
            }
        }
        return result;
    }

    private static Element child(Element parent, String name) {
        java.util.List<Element> found = children(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    private static String childText(Element parent, String name) {
        Element element = child(parent, name);
        // Null means there is no such child. A child that is present but empty gives "".
        return element != null ? element.getTextContent().trim() : null;
    }

    private static String childTextNS(Element parent, String namespace, String name) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Unlike children(), this matches only the given namespace and returns the first
            // direct child that fits.
            if (node.getNodeType() == Node.ELEMENT_NODE && namespace.equals(node.getNamespaceURI())
                    && name.equals(localName(node))) {
                return node.getTextContent().trim();
            }
        }
        return null;
    }

    private static Uri uri(String text) {
        // Null or blank text gives null rather than an empty Uri.
        return text == null || text.trim().isEmpty() ? null : Uri.parse(text.trim());
    }

    private static int number(String text) {
        try {
            // The text is trimmed, so " 120 " gives 120, while "" or "120px" gives 0.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Date date(String text) {
        // Callers pass trimmed text from childText, so blank text also ends here as null.
        if (text == null || text.isEmpty()) {
            return null;
        }
        for (String format : DATE_FORMATS) {
            // A new formatter is made for each attempt. The US locale lets English day and month
            // names parse whatever the device locale is. UTC applies only to patterns without a
            // zone, such as the bare day or the literal Z.
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.US);
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // A failing format throws and the next is tried; null comes back when all fail.
                return dateFormat.parse(text);
            } catch (ParseException ignored) {
                // try the next format
            }
        }
        return null;
    }
}
