/*
 * Declares the backend's HTTP endpoints for Retrofit, each returning an RxJava Single or
 * Completable that performs the call when subscribed. The paths mix /v2 and /v4 routes, and the
 * paging styles differ by route: events and comments take skip and limit, while sources, source
 * domains and users take page and per_page. Methods returning Response<...> let the caller read
 * the HTTP status and headers as well as the parsed body. Methods returning ResponseBody hand back
 * the unparsed body, and Completable methods report only success or failure.
 */
package com.bravebex.evry.model.data.remote.api

import com.bravebex.evry.model.data.remote.data.v2.InboxData
import com.bravebex.evry.model.data.remote.data.v2.ProfileData
import com.bravebex.evry.model.data.remote.data.v2.SourceDomainData
import com.bravebex.evry.model.data.remote.data.v2.UserV2Data
import com.bravebex.evry.model.data.remote.data.v4.CommentPostData
import com.bravebex.evry.model.data.remote.data.v4.CommentResponseData
import com.bravebex.evry.model.data.remote.data.v4.CommentsListData
import com.bravebex.evry.model.data.remote.data.v4.MarkEventPostData
import com.bravebex.evry.model.data.remote.data.v4.MyReactionPostData
import com.bravebex.evry.model.data.remote.data.v4.ResourceData
import com.bravebex.evry.model.data.remote.data.v4.ResourcePostData
import com.bravebex.evry.model.data.remote.data.v4.ResponseData
import com.bravebex.evry.model.data.remote.data.v4.UserEventData
import com.bravebex.networking.model.UserDeckModel
import com.bravebex.networking.services.models.sources.SourceModel
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface BraveBexApi {

    /**
     * Paging uses the limit and skip query parameters, unlike the page/per_page endpoints further
     * down.
     */
    @GET("/v4/events")
    fun getUserEvents(@Query("limit") limit: Int, @Query("skip") skip: Int): Single<List<UserEventData>>

    @GET("/v4/events/{eventId}")
    fun getEventById(@Path("eventId") eventId: String): Single<UserEventData>

    /**
     * The request has no body, and the reply stays an unparsed ResponseBody.
     */
    @POST("/v4/events/mark/all/read")
    fun markAllUserEventsAsRead(): Single<ResponseBody>

    /**
     * The same event id goes into the path, and the MarkEventPostData is sent as the serialized
     * request body.
     */
    @POST("/v4/events/{eventId}/mark")
    fun markUserEventAsRead(@Path("eventId") eventId: String, @Body event: MarkEventPostData): Single<ResponseBody>

    // Comments endpoints
    @POST("/v4/comments/resources/{resourceId}")
    fun postComment(@Path("resourceId") resourceId: String, @Body commentPostData: CommentPostData): Single<CommentResponseData>

    /**
     * The {id} placeholder is filled from replyId.
     */
    @POST("/v4/comments/replies/{id}")
    fun postCommentReply(@Path("id") replyId: String, @Body commentPostData: CommentPostData): Single<CommentResponseData>

    /**
     * This is wrapped in Response so callers can check the status and headers before using
     * CommentsListData; replyLevels is sent as a plain query value.
     */
    @GET("/v4/comments/resources/{resourceId}")
    fun getComments(@Path("resourceId") resourceId: String, @Query("skip") skip: Int, @Query("limit") limit: Int, @Query("replyLevels") replyLevels: Int): Single<Response<CommentsListData>>

    @GET("/v4/comments/replies/{id}")
    fun getCommentReplies(@Path("id") commentId: String, @Query("skip") skip: Int, @Query("limit") limit: Int, @Query("replyLevels") replyLevels: Int): Single<Response<CommentsListData>>

    /**
     * The vote type travels as a query string, not a body, and the Completable emits no value.
     */
    @POST("/v4/comments/{id}/vote")
    fun postCommentVote(@Path("id") id: String, @Query("type") type: String): Completable

    @DELETE("/v4/comments/{id}/vote")
    fun deleteCommentVote(@Path("id") id: String): Completable

    // Buddies
    @GET("/users/me/buddies")
    fun getOwnFriendsList(): Single<List<UserV2Data>>

    /**
     * This shares its path with followUser; only the HTTP verb separates unfollowing from
     * following.
     */
    @DELETE("/v2/users/{userId}/follow")
    fun unfollowUser(@Path("userId") userId: String): Completable

    @POST("/v2/users/{userId}/follow")
    fun followUser(@Path("userId") userId: String): Completable

    @GET("/v2/users/me/decks")
    fun getUserDecks(): Single<List<UserDeckModel>>

    /**
     * The argument named category is sent as the q query parameter.
     */
    @GET("/v2/sources")
    fun getSources(@Query("q") category: String, @Query("skip") skip: Int, @Query("limit") limit: Int) : Single<Response<List<SourceModel>>>

    /**
     * This uses the same path as getSources but pages with page and per_page and adds filter and
     * sort parameters.
     */
    @GET("/v2/sources")
    fun getSourcesByFilter(@Query("page") page: Int, @Query("per_page") perPage: Int, @Query("filter") filter: String, @Query("sort") sort: String) : Single<Response<List<SourceModel>>>

    @POST("/v4/resources")
    fun postResource(@Body resourcePostData: ResourcePostData): Single<ResponseData>

    @GET("/v4/resources/{id}/info")
    fun getResource(@Path("id") id: String): Single<ResourceData>

    /**
     * The URL puts tagId before id although the parameters are in the opposite order; binding is
     * by name, so swapping the arguments at a call site would swap them in the URL.
     */
    @POST("/v4/tags/{tagId}/resources/{id}")
    fun postResourceTag(@Path("id") id: String, @Path("tagId") tagId: String) : Single<ResponseData>

    @DELETE("/v4/tags/{tagId}/resources/{id}")
    fun deleteResourceTag(@Path("id") id: String, @Path("tagId") tagId: String) : Completable

    /**
     * The Response wrapper exposes the status and headers alongside the parsed list.
     */
    @GET("/v2/source-domains")
    fun getSourceDomains(@Query("page") page: Int, @Query("per_page") perPage: Int, @Query("q") query: String) : Single<Response<List<SourceDomainData>>>

    @GET("/v2/source-domains/{id}")
    fun getSourceDomain(@Path("id") id: String) : Single<SourceDomainData>

    @GET("/v2/users")
    fun searchUsers(@Query("fields") fields: String, @Query("q") term: String, @Query("per_page") perPage: Int, @Query("page") page: Int) : Single<List<ProfileData>>

    @POST("/v2/inbox")
    fun postPayload(@Body payload: InboxData): Single<ResponseBody>

    /**
     * Posting and deleting a reaction share this path, and deleteMyReaction takes no body.
     */
    @POST("/v4/reactions/resources/{id}")
    fun postMyReaction(@Path("id") id: String, @Body resourcePostData: MyReactionPostData): Single<ResponseData>

    @DELETE("/v4/reactions/resources/{id}")
    fun deleteMyReaction(@Path("id") id: String): Completable
}
