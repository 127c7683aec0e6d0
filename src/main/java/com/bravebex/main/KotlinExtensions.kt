/*
 * Kotlin extension helpers for Android views, search boxes, strings, streams, collections and
 * animators, most of them tolerant of null receivers or out-of-range input. ViewGroup.clear walks
 * a view tree and strips listeners and images, and Fragment.clearUi points it at the fragment's
 * root. The SearchView helpers find the inner search_src_text field and rebuild the query hint
 * with an icon span in front. EditText.toObservable and EditText.clear share the textWatchers map,
 * so clear can remove exactly the watcher that toObservable registered. AnimatorSet.repeatInfinite
 * restarts a set each time it ends until it is cancelled.
 */
package com.bravebex.main

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.support.annotation.ColorRes
import android.support.annotation.DimenRes
import android.support.annotation.DrawableRes
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ImageSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bravebex.infrastructure.FdLog
import com.bravebex.tools.CustomImageSpan
import `in`.bravebex.launchers.base.R
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.io.IOException
import java.io.InputStream
import java.util.WeakHashMap

/**
 * Hides the status bar through the decor view's system UI flags and also marks the status bar
 * translucent for this window.
 */
fun Window.setFullscreen() {
    decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
    setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
            WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
}

/**
 * setInvisible(true) keeps the view's layout space (INVISIBLE), while setVisible(false) below uses
 * GONE; with a null receiver either call does nothing.
 */
fun View?.setInvisible(isInvisible: Boolean) {
    this?.visibility = if (isInvisible) View.INVISIBLE else View.VISIBLE
}

infix fun View?.setVisible(isVisible: Boolean) {
    this?.visibility = if (isVisible) View.VISIBLE else View.GONE
}

/**
 * False for a null view as well as for INVISIBLE or GONE.
 */
fun View?.isVisible(): Boolean = this?.visibility == View.VISIBLE

fun View?.setVisible() {
    this?.visibility = View.VISIBLE
}

fun View?.setInvisible() {
    this?.visibility = View.INVISIBLE
}

fun View?.setGone() {
    this?.visibility = View.GONE
}

/**
 * x and y include translation, so the point is in the parent's coordinates; width / 2 is integer
 * division, e.g. x 10 and width 5 give 12.0.
 */
fun View.centerCoords(): PointF = PointF(
        this.x + this.width / 2,
        this.y + this.height / 2
)

fun View.bottomCoords(): PointF = PointF(
        this.x + this.width / 2,
        this.y + this.height
)

fun View.getDimension(@DimenRes resId: Int): Float {
    return resources.getDimension(resId)
}

/**
 * Unlike getDimension, the resource value is converted to a whole pixel count.
 */
fun View.getDimensionPixelSize(@DimenRes resId: Int): Int {
    return resources.getDimensionPixelSize(resId)
}

/**
 * Returns early when the fragment has no view or its root is not a ViewGroup; listeners on the
 * root itself are left, only descendants are cleared.
 */
fun Fragment.clearUi() {
    val viewGroup = this.view as? ViewGroup
    viewGroup ?: return
    viewGroup.clear()
}

/**
 * Depth first: a nested group's children are cleared before that group's own listeners are
 * removed; images are released by resetting drawable, resource and URI.
 */
fun ViewGroup.clear() {
    val count = this.childCount
    for (i in 0 until count) {
        val childView = this.getChildAt(i)
        if (childView is ViewGroup) {
            childView.clear()
        }
        if (childView is ImageView) {
            childView.setImageDrawable(null)
            childView.setImageResource(0)
            childView.setImageURI(null)
        } else if (childView is Toolbar) {
            childView.setNavigationOnClickListener(null)
        } else if (childView is RecyclerView) {
            childView.clearOnScrollListeners()
        } else if (childView is SearchView) {
            childView.setOnQueryTextListener(null)
        } else if (childView is AdapterView<*>) {
            childView.setOnItemClickListener(null)
        }

        // AdapterView throws if setOnClickListener is called on it, so it is skipped here.
        if (childView !is AdapterView<*>) {
            childView.setOnClickListener(null)
        }

        childView.setOnLongClickListener(null)
        childView.setOnTouchListener(null)
        childView.setOnKeyListener(null)
    }
}

fun SearchView.setSearchHintIcon(@DrawableRes iconRes: Int) {
    val searchText = this.findViewById<View>(R.id.search_src_text) as? SearchView.SearchAutoComplete
    if (searchText != null) {
        // The icon is a square 1.25 times the text size in pixels, e.g. 40px text gives a 50px
        // icon.
        val iconHeight = (searchText.textSize * 1.25).toInt()
        var iconStartDrawable: Drawable? = ContextCompat.getDrawable(context, iconRes)
        iconStartDrawable?.setBounds(0, 0, iconHeight, iconHeight)

        val imageSpan = ImageSpan(iconStartDrawable)
        // The span covers only the middle of three spaces (index 1 to 2), leaving one space on
        // each side; each call prepends to the current hint, so two calls show two icons.
        val ssb = SpannableStringBuilder("   ")
        ssb.setSpan(imageSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(queryHint)
        queryHint = ssb
    }
}

fun SearchView.setSearchViewBackground(@DrawableRes backgroundRes: Int,
                                       height: Int = 0,
                                       selectAllOnFocus: Boolean? = null) {
    // Failures during lookup or styling are logged and swallowed, and changes already applied stay
    // in place.
    try {
        this.findViewById<View>(R.id.search_plate)?.setBackgroundColor(Color.TRANSPARENT)
        val searchText = (this.findViewById<View>(R.id.search_src_text)) as? SearchView.SearchAutoComplete
        if (searchText != null) {
            searchText.setBackgroundResource(backgroundRes)

            // A height of 0 or less keeps the field's current layout height.
            if (height > 0) {
                val layoutParams = searchText.layoutParams as? LinearLayout.LayoutParams
                if (layoutParams != null) {
                    layoutParams.height = height
                }
            }

            // Null leaves select-all-on-focus as it was.
            if (selectAllOnFocus != null) {
                searchText.setSelectAllOnFocus(selectAllOnFocus)
            }
        }
    } catch (e: Exception) {
        FdLog.e("KotlinExtensions", e)
    }
}

fun SearchView.setSearchTextSize(textSize: Float) {
    val searchText = this.findViewById<View>(R.id.search_src_text) as? SearchView.SearchAutoComplete
    if (searchText != null) {
        // The size is in raw pixels, not sp.
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
    }
}

/**
 * Unlike setSearchHintIcon, the hint icon is still added when the text field is not found, and its
 * size comes from iconSize rather than the text size.
 */
fun SearchView.setSearchTextSizeAndHintIcon(textSize: Float, iconSize: Float, @DrawableRes iconRes: Int) {
    val searchText = this.findViewById<View>(R.id.search_src_text) as? SearchView.SearchAutoComplete
    if (searchText != null) {
        searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        searchText.gravity = Gravity.CENTER_VERTICAL
    }

    val imageSpan = CustomImageSpan(context,
            iconRes,
            CustomImageSpan.ALIGN_CENTER,
            iconSize.toInt())

    val ssb = SpannableStringBuilder("   ")
    ssb.setSpan(imageSpan, 1, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    ssb.append(queryHint)
    queryHint = ssb
}

fun TextView.setTextOrHide(text: String?) {
    if (text.isNullOrEmpty()) {
        setVisible(false)
    } else {
        setVisible(true)
        this.text = text
    }
}

/**
 * Returns the string unchanged when the range cannot be taken, e.g. "hello" with 1..3 gives "ell"
 * but with 1..5 gives "hello", since length 5 <= 5.
 */
fun String.safetySubstring(range: IntRange): String {
    if (this.isEmpty() || range.isEmpty() || this.length <= range.last) {
        return this
    }

    return this.substring(range)
}

/**
 * end is exclusive yet must be below length, so "hello" with (1, 3) gives "el" and (0, 5) returns
 * the string unchanged.
 */
fun String.safetySubstring(start: Int, end: Int): String  {
    if (this.isEmpty() || start < 0 || end <= start || this.length <= end) {
        return this
    }

    return this.substring(start, end)
}

/**
 * Maps both null and "" to null; any other text is returned as is.
 */
fun String?.orNull(): String? {
    if (this == null || this.isEmpty()) {
        return null;
    }

    return this;
}

fun CharSequence?.orEmpty(): CharSequence {
    return this ?: ""
}

fun CharSequence?.orEmptyString(): String {
    return this.orEmpty().toString()
}

/**
 * Reads the whole stream as UTF-8; use closes the reader even on failure, and an IOException is
 * logged and yields null.
 */
fun InputStream.safetyRead(): String? {
    try {
        return bufferedReader(Charsets.UTF_8).use {
            it.readText()
        }
    } catch (e: IOException) {
        FdLog.e("InputStream", "safetyRead", e)
    }

    return null
}

/**
 * A failure to open is logged here; a read failure is logged inside InputStream.safetyRead, and
 * both give null.
 */
fun AssetManager.safetyRead(path: String): String? {
    try {
        val inputStream = open(path)
        return inputStream.safetyRead()
    } catch (e: IOException) {
        FdLog.e("AssetManager", "safetyRead", e)
    }

    return null
}

/**
 * Draws into this bitmap in place and returns the same instance for chaining.
 */
inline fun Bitmap.applyCanvas(block: Canvas.() -> Unit): Bitmap {
    Canvas(this).block()
    return this
}

/**
 * colorId is a color resource, resolved before tinting; SRC_IN keeps the image's alpha and
 * replaces its colour.
 */
fun ImageView.setColor(colorId: Int) {
    setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN)
}

/**
 * Returns this minus other, e.g. (5, 3) minus (2, 1) gives (3, 2).
 */
fun PointF.delta(other: PointF): PointF {
    return PointF(this.x - other.x, this.y - other.y);
}

// Extension function to get a Hex value from a color in Int format.
// Return String formatted into HEX
fun Context.geHexColor(@ColorRes colorRes: Int) =
        String.format("#%06x", ContextCompat.getColor(this, colorRes) and 0xffffff)!!

/**
 * block runs only when the receiver is null, e.g. null or { 3 } gives 3.
 */
infix fun <T> T?.or(block: () -> T): T {
    return this ?: block()
}

/**
 * Each call adds one more listener; once cancelled, this listener never restarts the set again
 * because isCanceled is never reset.
 */
fun AnimatorSet.repeatInfinite() {
    addListener(object : AnimatorListenerAdapter() {
        var isCanceled = false
        // The shared Handler binds to the looper of the thread that first uses it, so this must run
        // on a thread with a Looper. The restart is posted rather than called inside the end
        // callback, so start() runs after this callback returns.
        val handler by lazy { Handler() }
        val repeatAnimationTask = Runnable {
            start()
        }

        // Cancelling an animator also delivers onAnimationEnd after onAnimationCancel, so the flag
        // is what stops a restart here.
        override fun onAnimationEnd(animation: Animator?) {
            if (!isCanceled) {
                handler.post(repeatAnimationTask)
            }

            super.onAnimationEnd(animation)
        }

        override fun onAnimationCancel(animation: Animator?) {
            isCanceled = true
            handler.removeCallbacks(repeatAnimationTask)

            super.onAnimationCancel(animation)
        }
    })
}

/**
 * Returns an empty list for a bad start and clamps end to size, e.g. size 5 with (3, 10) gives
 * elements 3 and 4; the result is a view backed by this list.
 */
fun <E> List<E>.safetySubList(start: Int, end: Int): List<E> {
    return if (start < 0 || start >= end || start >= this.size) emptyList<E>() else this.subList(start, Math.min(this.size, end))
}

/**
 * Copies the range into a new ArrayList, so later changes to the source do not show through.
 */
fun <E> ArrayList<E>.safetySubList(start: Int, end: Int): ArrayList<E> {
    return if (start < 0 || start >= end || start >= this.size) ArrayList<E>() else ArrayList(this.subList(start, Math.min(this.size, end)))
}

/**
 * Keeps the first element seen for each key, in iteration order.
 */
inline fun <T, K> Iterable<T>.distinctBy(selector: (T) -> K): ArrayList<T> {
    val set = HashSet<K>()
    val list = ArrayList<T>()
    for (e in this) {
        val key = selector(e)
        if (set.add(key))
            list.add(e)
    }
    return list
}

/**
 * Weak keys let a discarded EditText be collected despite its entry here; each field has at most
 * one tracked watcher.
 */
private val textWatchers = WeakHashMap<EditText, TextWatcher>()

/**
 * The BehaviorSubject hands its latest text to each new subscriber; this replaces any earlier
 * query listener, and returning false lets the SearchView run its default submit handling.
 */
fun SearchView.toObservable(onSubmit: ((String) -> Unit)? = null): Observable<String> {
    val result = BehaviorSubject.create<String>()
    setOnQueryTextListener(object : SearchView.OnQueryTextListener {

        override fun onQueryTextSubmit(query: String): Boolean {
            onSubmit?.invoke(query)
            return false
        }

        override fun onQueryTextChange(text: String): Boolean {
            result.onNext(text)
            return false
        }
    })

    return result
}

/**
 * The hard cast throws if the field is missing; this removes the watcher from
 * EditText.toObservable and the query listener set above.
 */
fun SearchView.clear() {
    val searchText = this.findViewById<View>(android.support.v7.appcompat.R.id.search_src_text) as EditText
    searchText.clear()
    setOnQueryTextListener(null)
}

fun EditText.toObservable(onBeforeChange: (() -> Unit)? = null): Observable<String> {
    // Removes the watcher from an earlier call first, so repeated calls leave one watcher from
    // this function per field.
    this.clear()
    val result = BehaviorSubject.create<String>()
    val textWatcher = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) {
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            onBeforeChange?.invoke()
        }

        // Emits the full text on every change, so each keystroke produces one item.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            result.onNext(s.toString())
        }
    }

    this.addTextChangedListener(textWatcher)
    textWatchers[this] = textWatcher

    return result
}

/**
 * Removes only a watcher registered by toObservable; other watchers stay attached.
 */
fun EditText.clear() {
    textWatchers.remove(this)?.let {
        removeTextChangedListener(it)
    }
}

/**
 * The fragment's root view; support 28's Fragment has no requireView of its own.
 */
fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")
