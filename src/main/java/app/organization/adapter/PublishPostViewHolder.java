/*
 * Timeline card holder for a PublishPost that fills the title, description and cover image and,
 * when asked, the owning organization's name and avatar. bind stores the post in a field that the
 * card's click listener reads, and a tap forwards that post to the OnPublishClickListener given at
 * construction.
 */
package app.organization.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.cards.social.TaskViewHolder;

import app.timeline.holder.BaseViewHolder;

import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.PublishPost;
import media.talkative.mobify.utilities.ImageCache;
import media.talkative.mobify.utilities.StringUtils;

public class PublishPostViewHolder extends BaseViewHolder<PublishPost>
{
    public interface OnPublishClickListener
    {
        void onPublishClick(PublishPost publishPost);
    }

    private final OnPublishClickListener listener;

    /**
     * Read when the card is tapped, so the listener always receives the post from the latest bind.
     */
    PublishPost publishPost;

    CardView cardContainer;
    CircleImageView organizationImage;
    ImageView coverImage;
    TextView titleView;
    TextView descriptionView;
    TextView organizationName;

    public PublishPostViewHolder(View itemView, OnPublishClickListener listener)
    {
        super(itemView);
        cardContainer = (CardView)itemView.findViewById(R.id.card_container);
        organizationImage = (CircleImageView)itemView.findViewById(R.id.image_view_organization);
        coverImage = (ImageView)itemView.findViewById(R.id.image_view_cover);
        titleView = (TextView)itemView.findViewById(R.id.text_view_title);
        descriptionView = (TextView)itemView.findViewById(R.id.text_view_description);
        organizationName = (TextView)itemView.findViewById(R.id.text_view_organization);

        this.listener = listener;
    }

    @Override
    public void bind(PublishPost type, int position, boolean displayOrganization, List<? extends Organization> organizations, TaskViewHolder.HolderRef ref)
    {
        publishPost = type;

        // The title goes through StringUtils.truncate with a limit of 255 and "..." as the suffix;
        // the description is shown as is.
        titleView.setText(StringUtils.truncate(type.getTitle(), 255, "..."));
        descriptionView.setText(type.getDescription());

        if (displayOrganization == true)
        {
            // Organizations are matched by id with equals and the loop does not break, so if
            // several share the id, the last one's name and avatar stay. The organization views
            // are not changed here when displayOrganization is false or no id matches.
            for (Organization current : organizations)
            {
                if (current.getId().equals(type.getOrganization()))
                {
                    organizationName.setText(current.getName());
                    Picasso.with(organizationImage.getContext()).load(current.getAvatar()).into(organizationImage);
                }
            }
        }

        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                listener.onPublishClick(publishPost);
            }
        });

        // ImageCache picks the cover URL for the screen density; when there is none, the image is
        // filled with the light grey color resource.
        String coverMediaUrl = ImageCache.getCoverUrlForDensity(coverImage.getContext(), type, PublishPost.class);

        if(coverMediaUrl != null)
        {
            Picasso.with(coverImage.getContext()).load(coverMediaUrl).into(coverImage);
        }
        else
        {
            coverImage.setImageResource(R.color.textLightGrey);
        }
    }
}
