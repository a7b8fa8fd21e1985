/*
 * Holds one published post as decoded from JSON and stored as a local table. Each JSON key maps to
 * one field through @SerializedName. The Sugar ORM @Table annotation lets the class be stored
 * without extending SugarRecord, and @Ignore keeps the comment list out of the table. Apart from
 * plain getters and setters, the only logic is value equality. equals and hashCode read the same
 * set of fields, including the local id, so two copies of a post are equal only when every field
 * matches.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.dsl.Unique;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@Table
public class PublishPost implements Serializable {

    /**
     * Counters are boxed Integers, so a key missing from the JSON leaves the field null rather
     * than 0. Unboxing a null getter result throws NullPointerException, so callers doing
     * arithmetic must check first.
     */
    @Expose
    @SerializedName("bookmark_counter")
    private Integer bookmarkCounter;

    /**
     * The can_* flags are boxed Booleans with three possible states: true, false, or null when the
     * key was absent.
     */
    @Expose
    @SerializedName("can_comment")
    private Boolean canComment;

    @Expose
    @SerializedName("can_like")
    private Boolean canLike;

    @Expose
    @SerializedName("can_share")
    private Boolean canShare;

    @Expose
    @SerializedName("comment_counter")
    private Integer commentCounter;

    @Expose
    @SerializedName("content")
    private String content;

    /**
     * Timestamps are kept as the raw JSON strings and never parsed here. equals therefore compares
     * them as text, so the same instant written in two formats counts as different.
     */
    @Expose
    @SerializedName("created_at")
    private String createddAt;

    @Expose
    @SerializedName("description")
    private String description;

    @Expose
    @SerializedName("featured")
    private Boolean featured;

    /**
     * The plain image key and the five density-suffixed variants are separate strings. Nothing
     * here chooses between them, and equals and hashCode compare each one on its own.
     */
    @Expose
    @SerializedName("image")
    private String imageUrl;

    @Expose
    @SerializedName("image_hdpi")
    private String imageUrlHDPI;

    @Expose
    @SerializedName("image_mdpi")
    private String imageUrlMDPI;

    @Expose
    @SerializedName("image_xhdpi")
    private String imageUrlXHDPI;

    @Expose
    @SerializedName("image_xxhdpi")
    private String imageUrlXXHDPI;

    @Expose
    @SerializedName("image_xxxhdpi")
    private String imageUrlXXXHDPI;

    @Expose
    @SerializedName("like_counter")
    private Integer likeCounter;

    @Expose
    @SerializedName("link")
    private String link;

    /**
     * The me_* flags take part in equals and hashCode like every other field. A copy whose me_like
     * value has changed no longer equals the earlier copy.
     */
    @Expose
    @SerializedName("me_bookmark")
    private Boolean meBookmark;

    @Expose
    @SerializedName("me_comment")
    private Boolean meComment;

    @Expose
    @SerializedName("me_like")
    private Boolean meLike;

    @Expose
    @SerializedName("me_share")
    private Boolean meShare;

    @Expose
    @SerializedName("organization")
    private Long organization;

    @Expose
    @SerializedName("owner")
    private Integer owner;

    @Expose
    @SerializedName("published_at")
    private String publishedAt;

    @Expose
    @SerializedName("share_counter")
    private Integer shareCounter;

    @Expose
    @SerializedName("tags")
    private String tags;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("unlike_counter")
    private Integer unlikeCounter;

    @Expose
    @SerializedName("updated_at")
    private String updatedAt;

    @Expose
    @SerializedName("accountcomment_parent_set")
    @Ignore
    private List<AccountComment> accountCommentSet = new ArrayList<>();

    /**
     * Boxed and null when have_poll is absent, so a bare if on getHavePoll() would throw
     * NullPointerException on unboxing.
     */
    @Expose
    @SerializedName("have_poll")
    private Boolean havePoll;

    @Expose
    @SerializedName("poll")
    private String poll;

    @Expose
    @SerializedName("me_poll")
    private String mePoll;

    @Expose
    @SerializedName("poll_yes")
    private Integer pollYes;

    @Expose
    @SerializedName("poll_no")
    private Integer pollNo;

    /**
     * The percentages are Floats, and equals compares them with Float.equals. Under that rule 0.0
     * and -0.0 differ, while two NaN values match.
     */
    @Expose
    @SerializedName("poll_yes_percent")
    private Float pollYesPercent;

    @Expose
    @SerializedName("poll_no_percent")
    private Float pollNoPercent;

    /**
     * Local row id, separate from the server key in postId. Being transient, it is skipped by Java
     * serialization and by Gson with its default settings, so a freshly decoded post has it null.
     */
    private transient Long id;

    @Expose
    @SerializedName("id")
    @Unique
    private Long postId;

    @Override
    public boolean equals(Object obj) {
        // The same reference gives true at once, without reading any field.
        boolean equals = this == obj;

        // An exact class test rather than instanceof. A null argument or a subclass instance fails
        // it, so only plain PublishPost objects are compared field by field.
        if (!equals && obj != null && obj.getClass() == PublishPost.class) {
            PublishPost extend = (PublishPost) obj;

            // The result is true only when none of the checks finds a difference, and
            // Objects.equals treats two nulls as equal. Example: take two copies with postId 42
            // and identical content, one loaded from the table with id 3 and one just decoded with
            // id null. They differ, because id is compared too. accountCommentSet uses
            // List.equals, which needs the same elements in the same order.
            equals = !(!Objects.equals(this.id, extend.id)
                    || !Objects.equals(this.postId, extend.postId)
                    || !Objects.equals(this.owner, extend.owner)
                    || !Objects.equals(this.organization, extend.organization)
                    || !Objects.equals(this.link, extend.link)
                    || !Objects.equals(this.title, extend.title)
                    || !Objects.equals(this.imageUrl, extend.imageUrl)
                    || !Objects.equals(this.imageUrlMDPI, extend.imageUrlMDPI)
                    || !Objects.equals(this.imageUrlHDPI, extend.imageUrlHDPI)
                    || !Objects.equals(this.imageUrlXHDPI, extend.imageUrlXHDPI)
                    || !Objects.equals(this.imageUrlXXHDPI, extend.imageUrlXXHDPI)
                    || !Objects.equals(this.imageUrlXXXHDPI, extend.imageUrlXXXHDPI)
                    || !Objects.equals(this.description, extend.description)
                    || !Objects.equals(this.content, extend.content)
                    || !Objects.equals(this.tags, extend.tags)
                    || !Objects.equals(this.featured, extend.featured)
                    || !Objects.equals(this.canLike, extend.canLike)
                    || !Objects.equals(this.canShare, extend.canShare)
                    || !Objects.equals(this.canComment, extend.canComment)
                    || !Objects.equals(this.publishedAt, extend.publishedAt)
                    || !Objects.equals(this.createddAt, extend.createddAt)
                    || !Objects.equals(this.updatedAt, extend.updatedAt)
                    || !Objects.equals(this.likeCounter, extend.likeCounter)
                    || !Objects.equals(this.unlikeCounter, extend.unlikeCounter)
                    || !Objects.equals(this.shareCounter, extend.shareCounter)
                    || !Objects.equals(this.commentCounter, extend.commentCounter)
                    || !Objects.equals(this.bookmarkCounter, extend.bookmarkCounter)
                    || !Objects.equals(this.meBookmark, extend.meBookmark)
                    || !Objects.equals(this.meLike, extend.meLike)
                    || !Objects.equals(this.meShare, extend.meShare)
                    || !Objects.equals(this.meComment, extend.meComment)
                    || !Objects.equals(this.accountCommentSet, extend.accountCommentSet)
                    || !Objects.equals(this.havePoll, extend.havePoll)
                    || !Objects.equals(this.poll, extend.poll)
                    || !Objects.equals(this.pollYes, extend.pollYes)
                    || !Objects.equals(this.pollNo, extend.pollNo)
                    || !Objects.equals(this.pollYesPercent, extend.pollYesPercent)
                    || !Objects.equals(this.pollNoPercent, extend.pollNoPercent)
                    || !Objects.equals(this.mePoll, extend.mePoll))
            ;
        }

        return equals;
    }

    /**
     * Returns the live list, not a copy, so adding to it changes what equals and hashCode give for
     * this post.
     */
    public List<AccountComment> getAccountCommentSet() {
        return accountCommentSet;
    }

    public Integer getBookmarkCounter() {
        return bookmarkCounter;
    }

    public Boolean getCanComment() {
        return canComment;
    }

    public Boolean getCanLike() {
        return canLike;
    }

    public Boolean getCanShare() {
        return canShare;
    }

    public Integer getCommentCounter() {
        return commentCounter;
    }

    public String getContent() {
        return content;
    }

    public String getCreateddAt() {
        return createddAt;
    }

    public String getDescription() {
        return description;
    }

    public Boolean getFeatured() {
        return featured;
    }

    public Boolean getHavePoll() {
        return havePoll;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageUrlHDPI() {
        return imageUrlHDPI;
    }

    public String getImageUrlMDPI() {
        return imageUrlMDPI;
    }

    public String getImageUrlXHDPI() {
        return imageUrlXHDPI;
    }

    public String getImageUrlXXHDPI() {
        return imageUrlXXHDPI;
    }

    public String getImageUrlXXXHDPI() {
        return imageUrlXXXHDPI;
    }

    public Integer getLikeCounter() {
        return likeCounter;
    }

    public String getLink() {
        return link;
    }

    public Boolean getMeBookmark() {
        return meBookmark;
    }

    public Boolean getMeComment() {
        return meComment;
    }

    public Boolean getMeLike() {
        return meLike;
    }

    public String getMePoll() {
        return mePoll;
    }

    public Boolean getMeShare() {
        return meShare;
    }

    public Long getOrganization() {
        return organization;
    }

    public Integer getOwner() {
        return owner;
    }

    public String getPoll() {
        return poll;
    }

    public Integer getPollNo() {
        return pollNo;
    }

    public Float getPollNoPercent() {
        return pollNoPercent;
    }

    public Integer getPollYes() {
        return pollYes;
    }

    public Float getPollYesPercent() {
        return pollYesPercent;
    }

    public Long getPostId() {
        return postId;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public Integer getShareCounter() {
        return shareCounter;
    }

    public String getTags() {
        return tags;
    }

    public String getTitle() {
        return title;
    }

    public Integer getUnlikeCounter() {
        return unlikeCounter;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal posts get equal hashes. Every
        // field has a setter, so changing one while the post is in a HashSet or is a HashMap key
        // leaves it filed under its old hash.
        return Objects.hash(this.id
                , this.postId
                , this.owner
                , this.organization
                , this.link
                , this.title
                , this.imageUrl
                , this.imageUrlMDPI
                , this.imageUrlHDPI
                , this.imageUrlXHDPI
                , this.imageUrlXXHDPI
                , this.imageUrlXXXHDPI
                , this.description
                , this.content
                , this.tags
                , this.featured
                , this.canLike
                , this.canShare
                , this.canComment
                , this.publishedAt
                , this.createddAt
                , this.updatedAt
                , this.likeCounter
                , this.unlikeCounter
                , this.shareCounter
                , this.commentCounter
                , this.bookmarkCounter
                , this.meBookmark
                , this.meLike
                , this.meShare
                , this.meComment
                , this.accountCommentSet
                , this.havePoll
                , this.poll
                , this.pollYes
                , this.pollNo
                , this.pollYesPercent
                , this.pollNoPercent
                , this.mePoll
        );
    }

    /**
     * Keeps the caller's list itself, not a copy. Passing null replaces the empty default, and the
     * getter then returns null.
     */
    public void setAccountCommentSet(List<AccountComment> accountCommentSet) {
        this.accountCommentSet = accountCommentSet;
    }

    public void setBookmarkCounter(Integer bookmarkCounter) {
        this.bookmarkCounter = bookmarkCounter;
    }

    public void setCanComment(Boolean canComment) {
        this.canComment = canComment;
    }

    public void setCanLike(Boolean canLike) {
        this.canLike = canLike;
    }

    public void setCanShare(Boolean canShare) {
        this.canShare = canShare;
    }

    public void setCommentCounter(Integer commentCounter) {
        this.commentCounter = commentCounter;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreateddAt(String createddAt) {
        this.createddAt = createddAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFeatured(Boolean featured) {
        this.featured = featured;
    }

    public void setHavePoll(Boolean havePoll) {
        this.havePoll = havePoll;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setImageUrlHDPI(String imageUrlHDPI) {
        this.imageUrlHDPI = imageUrlHDPI;
    }

    public void setImageUrlMDPI(String imageUrlMDPI) {
        this.imageUrlMDPI = imageUrlMDPI;
    }

    public void setImageUrlXHDPI(String imageUrlXHDPI) {
        this.imageUrlXHDPI = imageUrlXHDPI;
    }

    public void setImageUrlXXHDPI(String imageUrlXXHDPI) {
        this.imageUrlXXHDPI = imageUrlXXHDPI;
    }

    public void setImageUrlXXXHDPI(String imageUrlXXXHDPI) {
        this.imageUrlXXXHDPI = imageUrlXXXHDPI;
    }

    public void setLikeCounter(Integer likeCounter) {
        this.likeCounter = likeCounter;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setMeBookmark(Boolean meBookmark) {
        this.meBookmark = meBookmark;
    }

    public void setMeComment(Boolean meComment) {
        this.meComment = meComment;
    }

    public void setMeLike(Boolean meLike) {
        this.meLike = meLike;
    }

    public void setMePoll(String mePoll) {
        this.mePoll = mePoll;
    }

    public void setMeShare(Boolean meShare) {
        this.meShare = meShare;
    }

    public void setOrganization(Long organization) {
        this.organization = organization;
    }

    public void setOwner(Integer owner) {
        this.owner = owner;
    }

    public void setPoll(String poll) {
        this.poll = poll;
    }

    public void setPollNo(Integer pollNo) {
        this.pollNo = pollNo;
    }

    public void setPollNoPercent(Float pollNoPercent) {
        this.pollNoPercent = pollNoPercent;
    }

    public void setPollYes(Integer pollYes) {
        this.pollYes = pollYes;
    }

    public void setPollYesPercent(Float pollYesPercent) {
        this.pollYesPercent = pollYesPercent;
    }

    public void setPostId(Long postId) {
        this.postId = postId;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setShareCounter(Integer shareCounter) {
        this.shareCounter = shareCounter;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnlikeCounter(Integer unlikeCounter) {
        this.unlikeCounter = unlikeCounter;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }
}
