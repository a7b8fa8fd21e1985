/*
 * Holds the views of one tutorial page and builds a row of bullet indicators in the bullets
 * layout, one bullet per step. The bullets get view ids 0 to bulletCount-1 when the holder is
 * built, so that highlightBullet can find them by id later.
 */
package app.tutorial.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import media.talkative.mobify.R;

public class TutorialViewHolder extends RecyclerView.ViewHolder {

    public Context context;
    public int bulletCount;

    public ImageView closeButton;
    public ImageView tutorialImage;
    public TextView titleText;
    public TextView subtitleText;
    public TextView descriptionText;

    public View buttonsStartCancel;
    public Button startTutorialButton;
    public Button cancelButton;

    public View buttonsSteps;
    public ImageView prevButton;
    public ImageView nextButton;
    public TextView stepText;
    public LinearLayout bulletsLayout;

    /**
     * bulletCount and context are both stored before createBullets runs, because it reads both.
     */
    public TutorialViewHolder(Context context, View layout, int bulletCount) {
        super(layout);
        this.closeButton = layout.findViewById(R.id.btn_close);
        this.tutorialImage = layout.findViewById(R.id.img_tutorial);
        this.titleText = layout.findViewById(R.id.txt_title);
        this.subtitleText = layout.findViewById(R.id.txt_subtitle);
        this.descriptionText = layout.findViewById(R.id.txt_description);
        this.buttonsStartCancel = layout.findViewById(R.id.view_buttons_start_cancel);
        this.buttonsSteps = layout.findViewById(R.id.view_buttons_steps);
        this.startTutorialButton = layout.findViewById(R.id.btn_start_tutorial);
        this.cancelButton = layout.findViewById(R.id.btn_cancel);
        this.prevButton = layout.findViewById(R.id.btn_prev);
        this.nextButton = layout.findViewById(R.id.btn_next);
        this.stepText = layout.findViewById(R.id.txt_step);
        this.bulletsLayout = layout.findViewById(R.id.view_bullets);

        this.bulletCount = bulletCount;
        this.context = context;
        createBullets();
    }

    private void createBullets() {
        // The margin is 2dp converted to pixels; at density 2.0 that is 4 px on each side.
        float scale = context.getResources().getDisplayMetrics().density;
        int bulletMargin = (int) (2 * scale);
        Typeface boldFont = Typeface.createFromAsset(context.getAssets(), "fonts/Circular-Std-Bold.otf");

        for (int i = 0; i < bulletCount; i++)
        {
            TextView bullet = new TextView(context);
            // Each id equals the bullet's index, which highlightBullet relies on to look the
            // bullet up.
            bullet.setId(i);
            String unicode = "\u2022";
            bullet.setText(unicode);
            bullet.setPadding(bulletMargin, 0, bulletMargin, 0);
            bullet.setTypeface(boldFont, Typeface.BOLD);
            bullet.setTextColor(context.getResources().getColor(R.color.colorSeparator));
            bulletsLayout.addView(bullet);
        }
    }

    /**
     * Resets every bullet except the one at position to the separator color and leaves that
     * bullet's color untouched. A position outside 0 to bulletCount-1 resets all of them.
     */
    public void highlightBullet(int position) {
        for (int i = 0; i < bulletCount; i++) {
            if (i != position) {
                TextView bullet = bulletsLayout.findViewById(i);
                bullet.setTextColor(context.getResources().getColor(R.color.colorSeparator));
            }
        }
    }

}
