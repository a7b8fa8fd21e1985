/*
 * A serializable Gson model of one comment from the API. It holds two nested lists of the same
 * type, so a comment can carry a tree of further comments. The class is not a Sugar record, so
 * nothing here stores it locally. Java serialization carries the whole tree along with the owner,
 * which is also Serializable.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccountComment implements Serializable {


    /**
     * Nested comments of the same type; the field stays null when the key is absent from the JSON.
     */
    @SerializedName("accountcomment_set")
    private List<AccountComment> mAccountCommentSet = null;
    @SerializedName("comment")
    private String mComment;
    /**
     * Timestamps are kept as the raw strings from the JSON; nothing here parses them.
     */
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("id")
    private Long mId;
    @SerializedName("owner")
    private AccountCommentOwner mOwner;
    /**
     * post and task are kept as the strings the JSON carries and are not resolved to objects.
     */
    @SerializedName("post")
    private String mPost;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("task")
    private String mTask;
    /**
     * This second nested list uses the same element type as accountcomment_set, so both kinds of
     * children are read with the same mapping.
     */
    @SerializedName("taskcomment_set")
    private List<AccountComment> mTaskCommentSet = null;
    @SerializedName("time")
    private String mTime;
    @SerializedName("updated_at")
    private String mUpdatedAt;

    /**
     * Returns the list itself, so changes made by the caller also change this comment.
     */
    public List<AccountComment> getAccountCommentSet() {
        return mAccountCommentSet;
    }

    public String getComment() {
        return mComment;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public Long getId() {
        return mId;
    }

    public AccountCommentOwner getOwner() {
        return mOwner;
    }

    public String getPost() {
        return mPost;
    }

    public String getStatus() {
        return mStatus;
    }

    public String getTask() {
        return mTask;
    }

    public List<AccountComment> getTaskCommentSet() {
        return mTaskCommentSet;
    }

    public String getTime() {
        return mTime;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Setters store the given references as they are; no copies are made.
     */
    public void setAccountCommentSet(List<AccountComment> accountCommentSet) {
        this.mAccountCommentSet = accountCommentSet;
    }

    public void setComment(String comment) {
        this.mComment = comment;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setId(Long id) {
        this.mId = id;
    }

    public void setOwner(AccountCommentOwner owner) {
        this.mOwner = owner;
    }

    public void setPost(String post) {
        this.mPost = post;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setTask(String task) {
        this.mTask = task;
    }

    public void setTaskCommentSet(List<AccountComment> taskCommentSet) {
        this.mTaskCommentSet = taskCommentSet;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

}
