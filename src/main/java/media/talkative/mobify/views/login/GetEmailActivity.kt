/*
 * Collects an email address from the user and returns it to the calling activity as its result.
 * onCreate first sets a cancelled result and closes at once if a login already exists. Otherwise
 * it attaches a focus listener and a text watcher to the email field: the listener clears any
 * error styling, and the watcher enables send only while the field is non-empty. Pressing send
 * runs validateEmailInput, which marks the field red and shows the error label on failure. On
 * success the keyboard is hidden and the typed text is returned under EMAIL_PARAM with RESULT_OK.
 */
package media.talkative.mobify.views.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.resources.ViewIds
import com.squareup.picasso.Picasso
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.Util

/**
 * Activity to get user's email
 */
class GetEmailActivity : BaseActivity() {

    // ===========================================================
    // Constants
    // ===========================================================

    companion object {
        /**
         * Extra key for the entered email in the result Intent; the caller must read the email
         * back with this same key.
         */
        const val EMAIL_PARAM = "EMAIL_PARAM"
    }

    // ===========================================================
    // Private methods
    // ===========================================================

    private fun createFocusChangeListener() = object : OnFocusChangeListener {
        // Runs on both gaining and losing focus, and each time resets the normal login background
        // and hides the email error label. Error styling from validateEmailInput therefore lasts
        // only until focus next changes. Focused text turns blackVimeo and unfocused text takes
        // the theme's colorAccent.
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            // use the theme in order to get the proper colorAccent theme
            val attibutes = obtainStyledAttributes(TypedValue().data, intArrayOf(R.attr.colorAccent))
            // Falls back to 0, a fully transparent color, if the theme gives no colorAccent.
            val accentColor = attibutes.getColor(0, 0)
            // The TypedArray has to be recycled after use; the color has already been copied into
            // accentColor, so it stays valid.
            attibutes.recycle()

            // change background color
            view?.background = resources.getDrawable(R.drawable.selector_edittext_login)
            val text: EditText = view as EditText
            // change text color
            text.setTextColor(if (hasFocus) resources.getColor(R.color.blackVimeo) else accentColor)
            // hide the error text
            val errorTextView = findViewById(ViewIds.text_view_error_email) as TextView
            errorTextView.visibility = View.GONE

        }
    }

    private fun createTextWatcher() = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) { }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Called on every edit, so the button state follows the field as characters are typed
            // or deleted.
            updateSendButtonState()
        }
    }

    private fun updateSendButtonState() {
        val sendButton = findViewById(ViewIds.btn_send) as Button
        // Enabled as soon as the field holds at least one character; the email format is not
        // checked here but only on click, through validateEmailInput.
        sendButton.isEnabled = (findViewById(ViewIds.txt_email) as EditText).text != null &&
                        (findViewById(ViewIds.txt_email) as EditText).text.toString().length != 0
    }

    /**
     * Returns false when Util.validateEmail rejects the text and applies the error label, the
     * error background and the red text. A passing check changes no styling, because the focus
     * listener is what clears the error state.
     */
    private fun validateEmailInput(): Boolean {
        var valid = true

        // email
        val emailText = findViewById(ViewIds.txt_email) as EditText

        if (!Util.validateEmail(emailText.text.toString())) {
            val errorTextView = findViewById(ViewIds.text_view_error_email) as TextView
            errorTextView.visibility = View.VISIBLE
            (findViewById(ViewIds.txt_email) as EditText)
                    .background = resources.getDrawable(R.drawable.selector_edittext_login_error)
            (findViewById(ViewIds.txt_email) as EditText)
                    .setTextColor(resources.getColor(R.color.redError))
            valid = false
        }

        return valid
    }

    // ===========================================================
    // Overridden methods
    // ===========================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // Sets cancelled as the default result, so any exit other than a successful send reports
        // RESULT_CANCELED, including the early finish below.
        setResult(Activity.RESULT_CANCELED)

        // get login
        val login = MobifyApplication.getInstance().getLogin(false)

        // if login is already not null, finish this activity
        if (login != null) {
            // Already logged in: closes with the cancelled result before any layout is inflated or
            // listeners are attached.
            finish()
            return
        }

        setContentView(R.layout.activity_get_email)

        // get image loader instance
        val picasso = Picasso.with(this@GetEmailActivity)

        // load header background
        val backgroundImageView = findViewById(ViewIds.image_background_header) as ImageView
        // A drawable resource id, not a URL; Picasso loads it from resources and shows
        // shape_talkative while loading or if loading fails.
        val backgroundUrl = R.drawable.bg_login
        picasso
                .load(backgroundUrl)
                .error(R.drawable.shape_talkative)
                .placeholder(R.drawable.shape_talkative)
                .fit()
                .into(backgroundImageView)

        // email
        (findViewById(ViewIds.txt_email) as EditText)
                .onFocusChangeListener = createFocusChangeListener()
        (findViewById(ViewIds.txt_email) as EditText)
                .addTextChangedListener(createTextWatcher())

        // send button
        (findViewById(ViewIds.btn_send) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The format check happens only at this point. An invalid address shows the red
                // field plus a general invalid-fields message and leaves the activity open.
                val fieldsValid = validateEmailInput()
                if (!fieldsValid) {
                    showError(getString(R.string.invalid_fields))
                    return
                }

                // close keyboard
                val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Hides the keyboard before finishing so it does not stay over the screen that
                // receives the result.
                inputMethodManager.hideSoftInputFromWindow((findViewById(ViewIds.txt_email) as EditText).windowToken, 0)

                // return the entered email
                val intent = Intent().putExtra(EMAIL_PARAM, (findViewById(ViewIds.txt_email) as EditText).text.toString())
                // The result carries the email exactly as typed, with no trimming or case change.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }
}
