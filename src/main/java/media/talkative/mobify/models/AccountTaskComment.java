/*
 * A serializable Gson model of a comment on a task, with replies nested as the same type. It
 * matches AccountComment but has no post field and no task-comment list. The author is an
 * AccountCommentOwner, and dates and times stay as raw strings.
 */
package media.talkative.mobify.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AccountTaskComment implements Serializable {

    /**
     * The JSON key is accountcomment_set, but the elements are read as AccountTaskComment; the
     * field stays null when the key is absent.
     */
    @SerializedName("accountcomment_set")
    private List<AccountTaskComment> mAccountCommentSet = null;
    @SerializedName("comment")
    private String mComment;
    @SerializedName("created_at")
    private String mCreatedAt;
    @SerializedName("id")
    private Long mId;
    /**
     * This reuses the comment-owner type rather than a task-specific one.
     */
    @SerializedName("owner")
    private AccountCommentOwner mOwner;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("task")
    private String mTask;
    /**
     * time and updated_at are strings, and nothing here compares or parses them.
     */
    @SerializedName("time")
    private String mTime;
    @SerializedName("updated_at")
    private String mUpdatedAt;

    public List<AccountTaskComment> getAccountCommentSet() {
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

    public String getStatus() {
        return mStatus;
    }

    public String getTask() {
        return mTask;
    }

    public String getTime() {
        return mTime;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Stores the given list reference as it is, so later changes to that list show through this
     * comment.
     */
    public void setAccountCommentSet(List<AccountTaskComment> accountComment) {
        this.mAccountCommentSet = accountComment;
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

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setTask(String task) {
        this.mTask = task;
    }

    public void setTime(String time) {
        this.mTime = time;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

}
