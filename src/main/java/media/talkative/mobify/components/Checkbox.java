/*
 * A compound checkbox view: it inflates checkbox_view into itself, reads an optional description
 * from the Checkbox styleable attributes, and flips a checked flag on each click. Construction
 * inflates the layout. onFinishInflate then looks up the image and text children and registers the
 * view as its own click listener. setCheckSelected is the one place that changes the icon, the
 * text color and the flag together, so they stay in step.
 */
package media.talkative.mobify.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;


import media.talkative.mobify.R;

public class Checkbox extends LinearLayoutCompat implements View.OnClickListener {

    /**
     * Starts false, but the icon and color shown come from the layout until setCheckSelected runs
     * for the first time.
     */
    private boolean checked = false;

    private ImageView checkImage;

    private TextView descriptionView;

    public Checkbox(Context context) {
        super(context);
        setupView(context, null);
        // A view built in code is not inflated from XML, so the framework never calls
        // onFinishInflate for it; calling it here binds the children and the click listener.
        onFinishInflate();
    }

    private void setupView(Context context, String description) {
        LayoutInflater li = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);

        // Passing this as the root attaches the layout's children directly under this view, which
        // is why findViewById on this finds them later.
        View view = li.inflate(R.layout.checkbox_view, this);

        // description is null for the one-argument constructor or when the attribute is absent;
        // the layout's own text is then left as it is.
        if(description != null)
        {
            ((TextView) view.findViewById(R.id.txt_description)).setText(description);
        }

    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void onClick(View v) {
        setCheckSelected(!checked);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkImage = (ImageView) findViewById(R.id.img_check);
        descriptionView = (TextView) findViewById(R.id.txt_description);

        // The whole compound view is the click target, not only the icon.
        setOnClickListener(this);
    }

    /**
     * Needs onFinishInflate to have run first, since it dereferences checkImage and
     * descriptionView.
     */
    public void setCheckSelected(boolean selected)
    {
        if(selected)
        {
            checkImage.setImageResource(R.drawable.ic_check_checked);
            descriptionView.setTextColor(getResources().getColor(R.color.greenTalkative));
        }
        else
        {
            checkImage.setImageResource(R.drawable.ic_check_unchecked);
            descriptionView.setTextColor(getResources().getColor(R.color.textDarkGrey));
        }

        // The flag is set after the visuals, so isChecked reports the state the user now sees.
        checked = selected;
    }

    public Checkbox(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);


        /**
         * Get the styled attributes of this view
         */
        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.Checkbox);

        /**
         * Get the text of the Checkbox on the XML
         */
        String description = a.getString(0);
        // The string has already been copied out, so the TypedArray can be recycled before the
        // layout is inflated.
        a.recycle();

        // For a view declared in XML, the framework calls onFinishInflate after this constructor
        // returns, and that call binds the children.
        setupView(context,description);
    }

    public Checkbox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Same attribute handling as the two-argument constructor: index 0 of the Checkbox
        // styleable is read as the description.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Checkbox);

        /**
         * Get the text of the Checkbox on the XML
         */
        String description = a.getString(0);
        a.recycle();

        setupView(context, description);
    }
}
