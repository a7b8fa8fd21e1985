/*
 * Declares the backend's HTTP endpoints as a Retrofit service interface. A Retrofit instance built
 * elsewhere turns each method into a Call, and executing or enqueuing that Call sends one request
 * resolved against that instance's base URL. Most methods take a caller-supplied string and send
 * it verbatim as the Authorization header. The login, signup and password-reset routes, the
 * invitation-owner lookup, the zip-code lookup, the form token refresh and fetchUrl send no such
 * header. Several paths are shared by more than one method, which differ only in HTTP verb or body
 * encoding. The interface holds no state.
 */
package app.network;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import media.talkative.mobify.base.api.Paginator;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.AccountAlert;
import media.talkative.mobify.models.AccountComment;
import media.talkative.mobify.models.AccountInvitation;
import media.talkative.mobify.models.AccountInvitationOwner;
import media.talkative.mobify.models.AccountOrganization;
import media.talkative.mobify.models.CEPAddress;
import media.talkative.mobify.models.Contact;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.History;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.OrganizationDownload;
import media.talkative.mobify.models.OrganizationPage;
import media.talkative.mobify.models.OtherRankingAccount;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.models.Ranking;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.models.Rumor;
import media.talkative.mobify.models.Settings;
import media.talkative.mobify.models.Task;
import media.talkative.mobify.models.Timeline;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit checks each method's annotations the first time that method is used, not at compile
 * time, so a bad declaration fails at runtime on first call. A returned Call can run only once;
 * clone it to retry.
 */
public interface MobifyApi {

    /**
     * No Authorization header is sent. The JsonObject is serialized by the converter configured on
     * the Retrofit instance.
     */
    @POST("v1/login/email-and-password")
    Call<Login> loginWithEmail(@Body final JsonObject body);

    @GET
    Call<ResponseBody> fetchUrl(@Url final String url);

    /**
     * The user_id parameter is not a path or query value; whatever string is passed is sent
     * unchanged as the Authorization header. The int page is a primitive, so the page query is
     * always present.
     */
    @GET("v1/accounts/me/history")
    Call<Paginator<History>> getHistory(@Header("Authorization") final String user_id,
                                        @Query("page") final int page);

    @GET("v1/accounts/me/feed")
    Call<Paginator<Timeline>> getTimeline(@Header("Authorization") final String user_id,
                                 @Query("page") final int page,
                                 @Query("organization__in") final String organization__in,
                                 @Query("type__in") final String type__in,
                                 @Query("search") final String search);

    /**
     * This is the DELETE counterpart to confirmTask on the same path. Both return the
     * updated Task.
     */
    @DELETE("v1/tasks/{id}/thunderclap-wololos")
    Call<Task> cancelTask(@Header("Authorization") final String user_id,
                                     @Path("id") final long task_id);
    
    /**
     * Long path ids are written in decimal, so post 42 with page 1 gives
     * v1/posts/42/comment?page=1.
     */
    @GET("v1/posts/{postid}/comment")
    Call<Paginator<AccountComment>> getPostComments(@Header("Authorization") final String user_id,
                                               @Path("postid") final long post_id,
                                               @Query("page") final int page);

    @GET("v1/organizations/{id}/downloads/?pagination=true")
    Call<Paginator<OrganizationDownload>> getOrganizationDownloads(@Header("Authorization") final String user_id,
                                                                   @Path("id") final long organization_id,
                                                                   @Query("page") final int page,
                                                                   @Query("ordering") final String ordering);
    
    /**
     * This differs from reportPostCommentWithReason only by the taskcomment path prefix, so the id
     * must belong to a task comment to address this route.
     */
    @POST("v1/taskcomment/{commentid}/reports")
    Call<ResponseBody> reportTaskCommentWithReason(@Header("Authorization") final String user_id,
                               @Path("commentid") final long comment_id,
                               @Body final JsonObject body);
    
    /**
     * The multipart upload and the JSON createWololoWithData and bare createWololo all POST to the
     * same route. They differ only in body encoding, and Retrofit allows just one body style per
     * method, which is why there are three methods. Each PartMap value becomes its own part.
     */
    @Multipart
    @POST("v1/tasks/{taskid}/wololos")
    Call<Task> createWololoWithFile(@Header("Authorization") final String user_id, 
                                @Path("taskid") final long task_id,
                                @PartMap final Map<String, Object> body,
                                @Part final MultipartBody.Part entity);
    
    /**
     * The linked account comes back as ExternalAccount. Unlinking is a separate DELETE to the
     * facebook disassociate-request path.
     */
    @POST("v1/accounts/me/facebook")
    Call<ExternalAccount> linkFacebook(@Header("Authorization") final String user_id,
                                    @Body final JsonObject body);
    
    /**
     * This builds exactly the same request as acceptInvitation: same verb, path and header, and no
     * body. Path values are URL-encoded, so reserved characters in the uuid stay inside one
     * segment.
     */
    @POST("v1/invitations/{uuid}/consume-request")
    Call<ResponseBody> consumeInvitationRequest(@Header("Authorization") final String user_id,
                                      @Path("uuid") final String uuid);
    
    @GET("v1/rankings/{id}/accounts")
    Call<Paginator<OtherRankingAccount>> getOtherRankingAccountsPage(@Header("Authorization") final String user_id,
                                                            @Path("id") final String ranking_id,
                                                            @Query("page") final int page);
    
    /**
     * The organization id is a String here, while the downloads and pages routes take a long. Both
     * put the same digits into the path when the string holds a number.
     */
    @POST("v1/organizations/{id}/donation")
    Call<ResponseBody> sendDonation(@Header("Authorization") final String user_id,
                                      @Path("id") final String organization_id,
                                      @Body final JsonObject body);
    
    @FormUrlEncoded
    @PUT("v1/accounts/me/password-update-request")
    Call<Account> updatePassword(@Header("Authorization") final String user_id,
                                 @Field("old_password") final String old_password,
                                 @Field("new_password") final String new_password);
    
    /**
     * Each map entry becomes one form field, using the value's string form. A null map, a null key
     * or a null value makes Retrofit throw IllegalArgumentException.
     */
    @FormUrlEncoded
    @POST("v1/contact/{id}/messages")
    Call<Contact> sendContactMessage(@Header("Authorization") final String user_id,
                                     @Path("id") final String contact_id,
                                     @FieldMap final Map<String, Object> params);
    @POST("v1/organizations/{id}/contact")
    Call<Contact> sendContact(@Header("Authorization") final String user_id,
                                          @Path("id") final String organization_id,
                                          @Body final MultipartBody body);
    
    /**
     * This shares its route with uploadProfile. This version sends form fields only, while
     * uploadProfile sends multipart parts plus a file.
     */
    @FormUrlEncoded
    @PATCH("v1/accounts/me/profile")
    Call<Profile> updateProfile(@Header("Authorization") final String user_id,
                                @FieldMap final Map<String, Object> body);
    
    @Multipart
    @PATCH("v1/accounts/me/profile")
    Call<Profile> uploadProfile(@Header("Authorization") final String user_id,
                                @PartMap final Map<String, Object> params,
                                @Part final MultipartBody.Part entity);
    
    /**
     * Like the email login, this sends no Authorization header.
     */
    @POST("v1/login/facebook")
    Call<Login> facebookLogin(@Body final JsonObject body);
    
    /**
     * Returns a List in one response rather than a Paginator, and takes no page parameter.
     */
    @GET("v1/accounts/me/alerts")
    Call<List<AccountAlert>> getAccountAlerts(@Header("Authorization") final String user_id);
    
    /**
     * Post reactions use four methods over two paths and two verbs: DELETE here and POST in
     * unlikePost both hit /unlike, while likePost (POST) and deletePostLike (DELETE) hit /like.
     */
    @DELETE("v1/posts/{postid}/unlike")
    Call<ResponseBody> deletePostUnlike(@Header("Authorization") final String user_id,
                                        @Path("postid") final long post_id);
    
    /**
     * Pages the same way as getPostComments but under tasks, so task 10 with page 2 gives
     * v1/tasks/10/comment?page=2.
     */
    @GET("v1/tasks/{taskid}/comment")
    Call<Paginator<AccountComment>> getTaskComments(@Header("Authorization") final String user_id,
                                                    @Path("taskid") final long task_id,
                                                    @Query("page") final int page);
    
    @POST("v1/tasks/{taskid}/wololos")
    Call<Task> createWololoWithData(@Header("Authorization") final String user_id,
                              @Path("taskid") final long task_id,
                              @Body final JsonObject body);
    
    /**
     * Only a raw ResponseBody is returned, so the outcome must be judged from the HTTP status and
     * body text.
     */
    @POST("v1/accounts/me/remove-request")
    Call<ResponseBody> deleteAccount(@Header("Authorization") final String user_id,
                                   @Body final JsonObject body);
    
    /**
     * The result is an untyped JsonObject, and Gson's get returns null for a missing member. This
     * differs from getAppVersion only by the extra id segment.
     */
    @GET("v1/version/android/{id}")
    Call<JsonObject> getAndroidVersion(@Header("Authorization") final String user_id, 
                                       @Path("id") final String applicationId);
    
    /**
     * Sent without an Authorization header.
     */
    @POST("v1/login/password-reset-key-request")
    Call<ResponseBody> requestPasswordResetKey(@Body final JsonObject body);
    
    @DELETE("v1/accounts/me/linkedin/disassociate-request")
    Call<ResponseBody> unlinkLinkedin(@Header("Authorization") final String user_id);
    
    @POST("v1/posts/{postid}/like")
    Call<ResponseBody> likePost(@Header("Authorization") final String user_id,
                           @Path("postid") final long post_id);
    
    @POST("v1/posts/{postid}/vote")
    Call<ResponseBody> votePost(@Header("Authorization") final String user_id,
                           @Path("postid") final long post_id,
                           @Body final JsonObject body);
    
    /**
     * Shares this path with refreshAccessTokenField. This one sends the header and a JSON body,
     * while the other sends a form field and no header.
     */
    @POST("v1/login/token-refresh")
    Call<Login> refreshToken(@Header("Authorization") final String user_id,
                             @Body final JsonObject body);

    /**
     * The value passed as post_id fills the {id} segment of the sentsns route.
     */
    @POST("v1/sentsns/{id}/view-request")
    Call<ResponseBody> acknowledgeNotification(@Header("Authorization") final String user_id,
                                @Path("id") final String post_id);
    
    @POST("v1/login/password-reset-request")
    Call<Login> resetPassword(@Body final JsonObject body);
    
    /**
     * Shares this path with getOrganization, which adds an id query; when that id is null, the two
     * requests are identical.
     */
    @GET("v1/accounts/me/organization")
    Call<List<Organization>> getOrganizations(@Header("Authorization") final String user_id);
    
    /**
     * This is a POST with no body, so Retrofit sends an empty request body.
     */
    @POST("v1/tasks/{id}/thunderclap-wololos")
    Call<Task> confirmTask(@Header("Authorization") final String user_id,
                                          @Path("id") final long task_id);
    
    /**
     * A reply to an existing comment is not posted here; addPostReply PATCHes the comment's own
     * route instead.
     */
    @POST("v1/posts/{postid}/comment")
    Call<ResponseBody> addPostComment(@Header("Authorization") final String user_id,
                                        @Path("postid") final long post_id,
                                        @Body final JsonObject body);
    
    /**
     * A PATCH with a JSON body, returning the updated Settings.
     */
    @PATCH("v1/accounts/me/settings")
    Call<Settings> updateSettings(@Header("Authorization") final String user_id,
                                  @Body final JsonObject body);
    
    @GET("v1/contact/{id}")
    Call<Contact> getContact(@Header("Authorization") final String user_id,
                             @Path("id") final String contact_id);

    /**
     * Sent without an Authorization header.
     */
    @POST("v1/signup/email-and-password")
    Call<Login> register(@Body final JsonObject body);
    
    @DELETE("v1/accounts/me/twitter/disassociate-request")
    Call<ResponseBody> unlinkTwitter(@Header("Authorization") final String user_id);
    
    @POST("v1/posts/{postid}/unlike")
    Call<ResponseBody> unlikePost(@Header("Authorization") final String user_id,
                                  @Path("postid") final long post_id);
    
    /**
     * PATCH on v1/comment/{id}; deleteComment uses DELETE on the same path.
     */
    @PATCH("v1/comment/{commentid}")
    Call<ResponseBody> addPostReply(@Header("Authorization") final String user_id, 
                                     @Path("commentid") final long comment_id, 
                                     @Body final JsonObject body);
    
    @POST("v1/accounts/me/notification-endpoint")
    Call<ResponseBody> registerToken(@Header("Authorization") final String user_id,
                                 @Body final JsonObject body);
    
    /**
     * Retrofit allows hyphens in placeholder names, so {invite-code} binds to the code argument.
     */
    @POST("v1/organizations/{invite-code}/consume-invite")
    Call<AccountInvitationOwner> consumeOrganizationInvite(@Header("Authorization") final String user_id,
                                                           @Path("invite-code") final String code);
    
    @DELETE("v1/accounts/me/instagram/disassociate-request")
    Call<ResponseBody> unlinkInstagram(@Header("Authorization") final String user_id);
    
    /**
     * The trailing slash is part of the request path, so v1/organizations/5/pages/ is sent for
     * organization 5.
     */
    @GET("v1/organizations/{id}/pages/")
    Call<List<OrganizationPage>> getOrganizationPages(@Header("Authorization") final String user_id,
                                                      @Path("id") final long organization_id);
    
    @POST("v1/tasks/{taskid}/comment")
    Call<ResponseBody> addTaskComment(@Header("Authorization") final String user_id, 
                                         @Path("taskid") final long task_id, 
                                         @Body final JsonObject body);
    
    /**
     * A null id drops the query and matches getOrganizations exactly.
     */
    @GET("v1/accounts/me/organization")
    Call<List<Organization>> getOrganization(@Header("Authorization") final String user_id,
                                      @Query("id") final String id);
    
    /**
     * An absolute URL in the annotation overrides the base URL, so this request goes to another
     * host without an Authorization header. The cep argument is URL-encoded into the last segment.
     */
    @GET("https://api.pagar.me/1/zipcodes/{cep}")
    Call<CEPAddress> getAddressByCep(@Path("cep") final String cep);
    
    @DELETE("v1/comment/{commentid}")
    Call<ResponseBody> deleteComment(@Header("Authorization") final String user_id,
                                     @Path("commentid") final long comment_id);
    
    /**
     * The comment counterpart of reportTaskCommentWithReason, under the comment prefix instead of
     * taskcomment.
     */
    @POST("v1/comment/{commentid}/reports")
    Call<ResponseBody> reportPostCommentWithReason(@Header("Authorization") final String user_id,
                                     @Path("commentid") final long comment_id,
                                     @Body final JsonObject body);
    
    /**
     * The post id is a String here, while the other post routes take a long.
     */
    @POST("v1/posts/{id}/share")
    Call<ResponseBody> sharePost(@Header("Authorization") final String user_id,
                                 @Path("id") final String post_id);
    
    @GET("v1/accounts/me")
    Call<Account> getAccount(@Header("Authorization") final String user_id);
    
    @DELETE("v1/accounts/me/facebook/disassociate-request")
    Call<ResponseBody> unlinkFacebook(@Header("Authorization") final String user_id);
    
    /**
     * A POST with no body, so an empty request body is sent.
     */
    @POST("v1/posts/{postid}/view")
    Call<ResponseBody> viewPost(@Header("Authorization") final String user_id,
                                @Path("postid") final long post_id);
    
    /**
     * Task-comment twin of addPostReply, a PATCH under the taskcomment prefix.
     */
    @PATCH("v1/taskcomment/{commentid}")
    Call<ResponseBody> addTaskReply(@Header("Authorization") final String user_id,
                                           @Path("commentid") final long comment_id,
                                           @Body final JsonObject body);
    
    /**
     * Identical request to consumeInvitationRequest.
     */
    @POST("v1/invitations/{uuid}/consume-request")
    Call<ResponseBody> acceptInvitation(@Header("Authorization") final String user_id, 
                                        @Path("uuid") final String uuid);
    
    @GET("v1/accounts/me/tasks")
    Call<List<Task>> getTasks(@Header("Authorization") final String user_id);
    
    /**
     * The bodyless variant of the wololos POST, so Retrofit sends an empty request body.
     */
    @POST("v1/tasks/{taskid}/wololos")
    Call<Task> createWololo(@Header("Authorization") final String user_id,
                                @Path("taskid") final long task_id);
    
    /**
     * Returns the whole list from rewards/accounts, while getOtherRankingAccountsPage pages
     * through v1/rankings/{id}/accounts.
     */
    @GET("v1/rankings/{id}/rewards/accounts")
    Call<List<OtherRankingAccount>> getOtherRankingAccounts(@Header("Authorization") final String user_id,
                                                             @Path("id") final String ranking_id);
    
    /**
     * This sends no Authorization header, unlike consumeOrganizationInvite, which uses the same
     * prefix and also returns AccountInvitationOwner.
     */
    @GET("v1/organizations/{invite-code}/")
    Call<AccountInvitationOwner> getAccountInvitationOwner(@Path("invite-code") final String code);
    
    /**
     * Task-comment twin of deleteComment.
     */
    @DELETE("v1/taskcomment/{commentid}")
    Call<ResponseBody> deleteTaskComment(@Header("Authorization") final String user_id,
                                         @Path("commentid") final long comment_id);
    
    @GET("v1/rankings/{id}")
    Call<Ranking> getRanking(@Header("Authorization") final String user_id,
                             @Path("id") final String ranking_id);
    
    /**
     * Same as getAndroidVersion but without the id segment.
     */
    @GET("v1/version/android")
    Call<JsonObject> getAppVersion(@Header("Authorization") final String user_id);
    
    @DELETE("v1/posts/{postid}/like")
    Call<ResponseBody> deletePostLike(@Header("Authorization") final String user_id,
                         @Path("postid") final long post_id);
    
    /**
     * The organizationAccountId argument fills {id}. activateOrganization sends POST to the same
     * path.
     */
    @DELETE("v1/organizations/{id}/accounts/")
    Call<AccountOrganization> leaveOrganization(@Header("Authorization") final String user_id,
                                        @Path("id") final String organizationAccountId);
    
    // refresh access token using form fields
    @FormUrlEncoded
    @POST("v1/login/token-refresh")
    Call<Login> refreshAccessTokenField(@Field("token") final String token);
    
    /**
     * A single task by long id, returned as Task like the wololo and thunderclap routes.
     */
    @GET("v1/tasks/{taskid}")
    Call<Task> getTask(@Header("Authorization") final String user_id,
                       @Path("taskid") final long task_id);
    
    /**
     * A null organization__in drops the filter from the URL.
     */
    @GET("v1/accounts/me/contacts")
    Call<List<Contact>> getContacts(@Header("Authorization") final String user_id,
                                    @Query("organization__in") final String organization__in);
    
    @GET("v1/accounts/me/profile")
    Call<Profile> getProfile(@Header("Authorization") final String user_id);

    /**
     * This is the only route under the v2 prefix; every other relative path starts with v1.
     */
    @GET("v2/posts/{postid}")
    Call<PublishPost> getPublishPost(@Header("Authorization") final String user_id,
                                     @Path("postid") final long post_id);
    
    /**
     * The caller's string is sent as a Last-Modified request header, and a null value leaves the
     * header out.
     */
    @GET("v1/accounts/me/rankings")
    Call<List<RankingAccount>> getRankingAccounts(@Header("Authorization") final String user_id,
                                    @Header("Last-Modified") final String modified_since);
    
    /**
     * A rumor by long id, placed in decimal into the path.
     */
    @GET("v1/rumors/{rumorid}")
    Call<Rumor> getRumor(@Header("Authorization") final String user_id,
                         @Path("rumorid") final long rumor_id);
    
    /**
     * A null organization_id drops the organization query.
     */
    @GET("v1/accounts/me/invitations")
    Call<List<AccountInvitation>> getAccountInvitations(@Header("Authorization") final String user_id,
                                                 @Query("organization") final String organization_id);

    /**
     * This has the same path as leaveOrganization, with POST instead of DELETE.
     */
    @POST("v1/organizations/{id}/accounts/")
    Call<AccountOrganization> activateOrganization(@Header("Authorization") final String user_id,
                                                     @Path("id") final String organization_id);
}
