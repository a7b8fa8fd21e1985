/*
 * Timeline card holder for a Rumor. It shows the title, description and cover, a label image and
 * text chosen by whether the rumor is true and, when asked, the owning organization's name and
 * avatar. bind stores the rumor in a field that the click listener reads at tap time and forwards
 * to the OnRumorClickListener given at construction.
 */
package app.organization.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import app.cards.social.TaskViewHolder;

import app.timeline.holder.BaseViewHolder;

import java.util.List;

import media.talkative.mobify.R;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Rumor;
import media.talkative.mobify.utilities.ImageCache;
import media.talkative.mobify.utilities.StringUtils;

public class RumorViewHolder extends BaseViewHolder<Rumor>
{
    public interface OnRumorClickListener
    {
        void onRumorClick(Rumor rumor);
    }

    private final OnRumorClickListener listener;

    /**
     * Set at the start of bind and read when the card is tapped, so the latest bound rumor is
     * reported.
     */
    Rumor rumor;

    CardView cardContainer;
    ImageView coverImage;
    ImageView labelImage;
    TextView labelText;
    TextView titleView;
    TextView descriptionView;
    TextView organizationName;
    LinearLayout organizationLayout;
    CircleImageView organizationImage;

    public RumorViewHolder(View itemView, OnRumorClickListener listener)
    {
        super(itemView);

        cardContainer = (CardView) itemView.findViewById(R.id.card_container);
        coverImage = (ImageView) itemView.findViewById(R.id.image_view_cover);
        labelImage = (ImageView) itemView.findViewById(R.id.image_view_label);
        labelText = (TextView) itemView.findViewById(R.id.text_view_label);
        titleView = (TextView) itemView.findViewById(R.id.text_view_title);
        descriptionView = (TextView) itemView.findViewById(R.id.text_view_description);
        organizationName = (TextView) itemView.findViewById(R.id.text_view_organization);
        organizationImage = (CircleImageView) itemView.findViewById(R.id.image_view_organization);
        organizationLayout = (LinearLayout)itemView.findViewById(R.id.view_organization);

        this.listener = listener;
    }

    @Override
    public void bind(Rumor type, int position, boolean displayOrganization, List<? extends Organization> organizations, TaskViewHolder.HolderRef ref)
    {
        rumor = type;

        cardContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
               listener.onRumorClick(rumor);
            }
        });

        // The title goes through StringUtils.truncate with a limit of 255 and "..." as the suffix.
        titleView.setText(StringUtils.truncate(type.getTitle(), 255, "..."));

        Context context = coverImage.getContext();

        // An animated progress drawable goes in first, so a recycled card does not keep an earlier
        // cover while the new one loads; it is replaced by the grey color when there is no URL.
        coverImage.setImageResource(R.drawable.progress_animation);

        String coverMediaUrl = ImageCache.getCoverUrlForDensity(context, type, Rumor.class);

        if(coverMediaUrl != null)
        {
            // The URL is parsed into a Uri and turned back into a string before Picasso loads it.
            Uri coverMediaUri = Uri.parse(coverMediaUrl);
            Picasso.with(context).load(coverMediaUri.toString()).into(coverImage);
        }
        else
        {
            coverImage.setImageResource(R.color.textLightGrey);
        }

        descriptionView.setText(type.getDescription());

        // getIsTrue picks the label pair: true shows label_rumor_true with the rumor_label_true
        // text, and false shows the lie drawable and text.
        if(type.getIsTrue())
        {
            labelImage.setImageResource(R.drawable.label_rumor_true);
            labelText.setText(context.getString(R.string.rumor_label_true));
        }
        else
        {
            labelImage.setImageResource(R.drawable.label_rumor_lie);
            labelText.setText(context.getString(R.string.rumor_label_lie));
        }

        // When organizations are not displayed, the organization row is made INVISIBLE, so it
        // keeps its space in the layout rather than collapsing as GONE would.
        if (displayOrganization == true)
        {
            // Organizations are matched by id with equals and the loop does not stop, so the last
            // match wins. The avatar load is skipped when the organization has no avatar URL,
            // leaving whatever image the view already holds.
            for (Organization current : organizations)
            {
                if (current.getId().equals(type.getOrganization()))
                {
                    organizationName.setText(current.getName());
                    if(current.getAvatar() != null)
                    {
                        Picasso.with(context).load(current.getAvatar()).into(organizationImage);
                    }
                }
            }
        }
        else
            organizationLayout.setVisibility(View.INVISIBLE);
    }
}
