/*
 * Holds one selectable entry of a filter list: an int code, a display name, an avatar given either
 * as a drawable resource id or as a URL, and a checked flag, which is the only field that can
 * change after construction.
 */
package media.talkative.mobify.models;

public class HorizontalFilterListItem {
    private int code;
    private String name;
    private String avatarUrl;
    private int avatarDrawableId;
    private boolean checked;

    /**
     * Each constructor fills only one avatar source. The other keeps its default: 0 for the
     * drawable id, null for the URL.
     */
    public HorizontalFilterListItem(int code, String name, int avatarDrawableId, boolean checked) {
        this.code = code;
        this.name = name;
        this.avatarDrawableId = avatarDrawableId;
        this.checked = checked;
    }

    public HorizontalFilterListItem(int code, String name, String avatarUrl, boolean checked) {
        this.code = code;
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.checked = checked;
    }

    public int getAvatarDrawableId() {
        return avatarDrawableId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
