/*
 * Base holder for timeline rows: bind is an empty default that subclasses override, receiving the
 * item, its position, the displayOrganization flag, the organizations and a
 * TaskViewHolder.HolderRef.
 */
package app.timeline.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.cards.social.TaskViewHolder;
import media.talkative.mobify.models.Organization;

/**
 * A timeline row: the cards bind their item, the loading row binds nothing.
 */
public class BaseViewHolder<T> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(T item, int position, boolean displayOrganization, List<? extends Organization> organizations, TaskViewHolder.HolderRef ref) {
    }
}
