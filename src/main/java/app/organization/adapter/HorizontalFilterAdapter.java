/*
 * RecyclerView adapter for a horizontal row of selectable filter cards, each showing an avatar, a
 * name and a check mark. The constructor sorts the given list so that checked items come first.
 * Each tap flips the item's checked flag, restyles the card in place and adds or removes the
 * item's code in selectedCodes. Callers read the current state through getItems and
 * getSelectedCodes.
 */
package app.organization.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.models.HorizontalFilterListItem;

public class HorizontalFilterAdapter extends RecyclerView.Adapter<HorizontalFilterAdapter.FilterViewHolder>
{
    private List<HorizontalFilterListItem> items;
    /**
     * Changed only by taps in onBindViewHolder, or replaced as a whole by setSelectedCodes.
     */
    private List<Integer> selectedCodes = new ArrayList<>();

    public HorizontalFilterAdapter(List<HorizontalFilterListItem> items)
    {
        // Sorts the caller's list in place. Collections.sort is stable, so checked items move to
        // the front and each group keeps its order; e.g. [a off, b on, c off, d on] becomes [b, d,
        // a, c].
        Collections.sort(items, new Comparator<HorizontalFilterListItem>() {
            @Override
            public int compare(HorizontalFilterListItem lhs, HorizontalFilterListItem rhs)
            {
                return lhs.isChecked() == rhs.isChecked() ? 0 : lhs.isChecked() ? -1 : 1;
            }
        });
        this.items = items;
    }

    public List<HorizontalFilterListItem> getItems()
    {
        return items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position)
    {
        final HorizontalFilterListItem item = items.get(position);
        // Cancels any pending image load for this recycled view before setting the local drawable,
        // so a load started for an earlier item cannot overwrite it.
        Picasso.with(holder.avatarView.getContext()).cancelRequest(holder.avatarView);
        holder.avatarView.setImageResource(item.getAvatarDrawableId());

        // Without a URL the local drawable stays; with one, it shows until Picasso delivers the
        // remote image.
        if(item.getAvatarUrl() != null)
        {
            Picasso.with(holder.avatarView.getContext()).load(item.getAvatarUrl()).into(holder.avatarView);
        }

        holder.nameView.setText(item.getName());

        if(item.isChecked())
        {
            holder.avatarView.setColorFilter(null);

            holder.checkView.setVisibility(View.VISIBLE);
        }
        else
        {
            // Unchecked cards get a multiply color filter over the avatar and hide the check mark;
            // checked cards clear the filter and show it.
            holder.avatarView.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
            holder.checkView.setVisibility(View.GONE);
        }

        holder.cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The item object itself is changed, so the new state survives rebinding and can
                // be read through getItems.
                item.setChecked(!item.isChecked());

                if(item.isChecked())
                {
                    holder.avatarView.setColorFilter(null);

                    holder.checkView.setVisibility(View.VISIBLE);

                    selectedCodes.add(item.getCode());
                }
                else
                {
                    // The cast selects List.remove(Object), which removes the code by value;
                    // without it, remove(int) would treat the code as an index.
                    selectedCodes.remove((Integer)item.getCode());

                    holder.avatarView.setColorFilter(0x30FFFFFF, PorterDuff.Mode.MULTIPLY);
                    holder.checkView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Replaces the list without sorting it, and no notify call is made here.
     */
    public void setItems(List<HorizontalFilterListItem> items)
    {
        this.items = items;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_filter_horizontal_item, parent, false);

        return new FilterViewHolder(itemView);
    }

    public List<Integer> getSelectedCodes()
    {
        return selectedCodes;
    }

    /**
     * The given list is used as is, so later taps change the caller's list.
     */
    public void setSelectedCodes(List<Integer> selectedCodes)
    {
        this.selectedCodes = selectedCodes;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder
    {
        private CardView cardContainer;
        private CircleImageView avatarView;
        private CircleImageView checkView;
        private TextView nameView;

        private FilterViewHolder(View itemView)
        {
            super(itemView);
            cardContainer = (CardView)itemView.findViewById(R.id.card_container);
            avatarView = (CircleImageView)itemView.findViewById(R.id.channel_avatar);
            checkView = (CircleImageView)itemView.findViewById(R.id.item_check);
            nameView = (TextView)itemView.findViewById(R.id.channel_name);
        }
    }
}
