/*
 * Gson fills the fields by their serialized names; createdAt and file default to empty strings,
 * while title, cover128, extension and size may stay null.
 */
package media.talkative.mobify.models

import com.google.gson.annotations.SerializedName

/**
 * A file that an organization offers for download; size is in bytes, createdAt in ISO form.
 */
class OrganizationDownload {
    @SerializedName("title") var title: String? = null
    @SerializedName("cover_128") var cover128: String? = null
    @SerializedName("extension") var extension: String? = null
    @SerializedName("size") var size: Long? = null
    @SerializedName("created_at") var createdAt: String = ""
    @SerializedName("file") var file: String = ""
}
