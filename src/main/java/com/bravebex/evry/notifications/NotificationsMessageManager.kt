/*
 * Turns a NotificationsMessageData into a posted Android notification drawn with custom
 * RemoteViews layouts. sendMessage makes sure the high-importance channel exists, then calls
 * createNotificationBuilder, which fills the layouts and hands back the builder through a
 * callback. That callback may run at once or only after Picasso has fetched an avatar or preview
 * image. It then attaches a one-shot tap intent to SplashActivity and posts the notification,
 * adding a group summary for comments and reactions. Picasso Targets are held in a set on the
 * instance so they stay reachable while their loads run.
 */
package com.bravebex.evry.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.widget.RemoteViews
import com.bravebex.HtmlUtils
import com.bravebex.evry.R
import com.bravebex.evry.model.data.UserEventType
import com.bravebex.flat.activities.SplashActivity
import com.bravebex.flat.transformations.CropCircleTransformation
import com.bravebex.flat.utils.AvatarTools
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import java.util.UUID
import javax.inject.Inject

class NotificationsMessageManager @Inject constructor(
    private val context: Context
) {

    // Picasso keeps a Target only weakly; these are kept until the notification is posted.
    private val targets = HashSet<Target>()

    @Suppress("DEPRECATION")
    fun sendMessage(data: NotificationsMessageData) {
        // A random id per call gives each message its own slot. The same value is used as the
        // PendingIntent request code, which keeps the tap intents of different notifications
        // apart.
        val notificationId = UUID.randomUUID().toString().hashCode()

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on; creating the same channel id again does not add a
        // second channel, so doing it on every message is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                    NotificationChannel("general_channel_id", "General Channel", NotificationManager.IMPORTANCE_HIGH)
            )
        }

        // Everything in this block runs inside the callback, which can fire after sendMessage has
        // returned when an image has to be downloaded first.
        createNotificationBuilder(data) { builder ->
            builder
                .setContentIntent(createEventIntent(
                        requestCode = notificationId,
                        resourceId = data.resourceId,
                        eventId = data.eventId,
                        resourceUrl = data.resourceUrl))

            // Only COMMENT and REACTION events get a key; every other type is posted on its own.
            val groupKey = getGroupKey(data.eventType)

            if (groupKey != null) {
                builder.setGroup(groupKey)
                       .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)

                // The group summary has no custom view, and its tap intent carries only the group
                // key.
                val addedNotificationToGroup = NotificationCompat
                        .Builder(context, "general_channel_id")
                        .setSmallIcon(R.drawable.flat_notification_small_icon)
                        .setGroup(groupKey)
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setContentIntent(createGroupIntent(groupKey))
                        .setGroupAlertBehavior(NotificationCompat.GROUP_ALERT_SUMMARY)

                notificationManager.notify(notificationId, builder.build())
                // Each group's summary uses an id taken from its key, so each new summary replaces
                // the one already posted for that group. With GROUP_ALERT_SUMMARY only the summary
                // alerts and the grouped children stay silent.
                notificationManager.notify(groupKey.hashCode(), addedNotificationToGroup.build())
            } else {
                notificationManager.notify(notificationId, builder.build())
            }
        }
    }

    @Suppress("DEPRECATION")
    fun createNotificationBuilder(data: NotificationsMessageData, callback: (NotificationCompat.Builder) -> Unit) {
        // The title is bolded and joined to the body by a line break, so the rendered text starts
        // with a title line. For example, if it renders as "Anna\nliked your post",
        // delimiterPosition is 4, title is "Anna" and description is "liked your post".
        val resultTitleSpanned = HtmlUtils.fromHtmlToSpanned("<b>${data.title}</b><br/>${data.body}")
        // Split the rendered text at the first line break into title and message
        val delimiterPosition = resultTitleSpanned.indexOf("\n")
        val title = resultTitleSpanned.subSequence(0, delimiterPosition)
        val description = resultTitleSpanned.subSequence(delimiterPosition + 1, resultTitleSpanned.length)

        // The base builder gets the title and body rendered separately; the custom views set below
        // take over the visible layout.
        val builder = createBaseBuilder(data.title, data.body)
        val smallCustomView = RemoteViews(context.packageName, R.layout.flat_notification_small)
        smallCustomView.setTextViewText(R.id.notificationSmallTitleTextView, title)
        smallCustomView.setTextViewText(R.id.notificationSmallMessageTextView, description)

        // A profile id takes precedence over a preview URL. With neither, the logo is shown and
        // the callback runs straight away.
        when {
            data.profileId.isNotEmpty() -> {
                // getDimension returns pixels, and toInt drops the fraction. Only the avatar
                // branch pads the image view.
                val paddingValue = context.resources.getDimension(R.dimen.flat_notification_small_avatar_padding).toInt()
                smallCustomView.setViewPadding(R.id.notificationSmallResourceImageView,
                        paddingValue,
                        paddingValue,
                        paddingValue,
                        paddingValue)
                // The notification is posted from inside this callback, which runs once a non-null
                // bitmap or the fallback logo arrives.
                loadAvatarBitmap(data.profileId) { bitmap ->
                    smallCustomView.setImageViewBitmap(R.id.notificationSmallResourceImageView, bitmap)
                    callback.invoke(builder.applyCustomView(smallCustomView))
                }
            }
            data.previewUrl.isNotEmpty() -> {
                // Only previews get an expanded layout, and it shows the whole rendered text
                // rather than the split title and message.
                val bigCustomView = RemoteViews(context.packageName, R.layout.flat_notification_big)
                bigCustomView.setTextViewText(R.id.notificationBigTitleTextView, resultTitleSpanned)
                loadPreviewBitmap(data.previewUrl) { bitmap ->
                    smallCustomView.setImageViewBitmap(R.id.notificationSmallResourceImageView, bitmap)
                    bigCustomView.setImageViewBitmap(R.id.notificationBigPreviewImageView, bitmap)
                    callback.invoke(builder.applyCustomViews(smallCustomView, bigCustomView))
                }
            }
            else -> {
                smallCustomView.setImageViewResource(R.id.notificationSmallResourceImageView, R.drawable.ic_evry_logo)
                callback.invoke(builder.applyCustomView(smallCustomView))
            }
        }
    }

    /**
     * Uses the channel id that sendMessage creates. PRIORITY_MAX matters only below Android O,
     * where channel importance does not apply.
     */
    private fun createBaseBuilder(title: String, body: String): NotificationCompat.Builder {
        return NotificationCompat
                .Builder(context, "general_channel_id")
                .setSmallIcon(R.drawable.flat_notification_small_icon)
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentTitle(HtmlUtils.fromHtmlToSpanned(title))
                .setContentText(HtmlUtils.fromHtmlToSpanned(body))
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
    }

    private fun getGroupKey(type: UserEventType): String? {
        return when(type) {
            UserEventType.COMMENT -> "NOTIFICATIONS_GROUP_COMMENTS"
            UserEventType.REACTION -> "NOTIFICATIONS_GROUP_REACTIONS"
            else -> null
        }
    }

    /**
     * apply returns the receiver builder, so the result can go straight to the callback.
     * setShowWhen(false) hides the timestamp.
     */
    private fun NotificationCompat.Builder.applyCustomViews(smallView: RemoteViews, bigView: RemoteViews) = apply {
        setCustomContentView(smallView).setCustomBigContentView(bigView).setShowWhen(false)
    }

    private fun NotificationCompat.Builder.applyCustomView(smallView: RemoteViews) = apply {
        setCustomContentView(smallView).setShowWhen(false)
    }

    /**
     * Loads the user's avatar cropped to a circle. The Target is added to targets before into
     * starts the request.
     */
    private fun loadAvatarBitmap(userId: String, callback: (Bitmap) -> Unit) {
        Picasso.with(context)
                .load(AvatarTools.getAvatarByUserId(ConstantsNetworkConfiguration,
                        userId,
                        AvatarTools.SIZE_NORMAL))
                .transform(CropCircleTransformation())
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        bitmap?.also(callback)
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                    // On failure the logo is decoded instead, so the callback still fires. The
                    // trailing let {} makes the expression Unit to match the overridden signature.
                    override fun onBitmapFailed(errorDrawable: Drawable?) = BitmapFactory
                    .decodeResource(context.resources, R.drawable.ic_evry_logo)
                    .also(callback)
                    .let {}
                }.also { targets.add(it) })
    }

    /**
     * Works like loadAvatarBitmap, but loads the preview URL with no transformation.
     */
    private fun loadPreviewBitmap(url: String, callback: (Bitmap) -> Unit) {
        Picasso.with(context)
                .load(url)
                .into(object : Target {
                    override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
                        bitmap?.also(callback)
                    }

                    override fun onPrepareLoad(placeHolderDrawable: Drawable?) {}

                    override fun onBitmapFailed(errorDrawable: Drawable?) = BitmapFactory
                            .decodeResource(context.resources, R.drawable.ic_evry_logo)
                            .also(callback)
                            .let {}
                }.also { targets.add(it) })
    }

    /**
     * Extras are not part of a PendingIntent's identity, so the per-notification requestCode keeps
     * one notification's extras from replacing another's. FLAG_ONE_SHOT lets the intent be sent
     * only once.
     */
    private fun createEventIntent(requestCode: Int,
                                  resourceId: String,
                                  eventId: String,
                                  resourceUrl: String): PendingIntent {
        val notificationIntent = Intent(context, SplashActivity::class.java).apply {
            // CLEAR_TASK works only together with NEW_TASK; it drops any existing task so the app
            // starts over at SplashActivity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra(FIELD_RESOURCE_ID, resourceId)
            putExtra(FIELD_EVENT_ID, eventId)
            putExtra(FIELD_RESOURCE_URL, resourceUrl)
        }

        return PendingIntent.getActivity(context,
                requestCode,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT)
    }

    /**
     * The request code is groupKey.hashCode(), the same number used as the summary's notification
     * id.
     */
    private fun createGroupIntent(groupKey: String): PendingIntent {
        val notificationIntent = Intent(context, SplashActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            putExtra(FIELD_EVENT_GROUP_ID, groupKey)
        }

        return PendingIntent.getActivity(context,
                groupKey.hashCode(),
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT)
    }

    /**
     * Keys of the extras placed into the tap intents.
     */
    companion object {
        const val FIELD_RESOURCE_ID = "FFMS_resourceId"
        const val FIELD_EVENT_ID = "FFMS_eventId"
        const val FIELD_EVENT_GROUP_ID = "FFMS_groupId"
        const val FIELD_RESOURCE_URL = "FFMS_resourceUrl"
    }
}
