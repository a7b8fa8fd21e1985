/*
 * Lets a user set a new password for the reset request identified by the id and key extras the
 * activity was started with. If a login already exists, it opens LoginRegisterActivity and closes.
 * Otherwise both password fields get a focus listener that hides the error labels and a text
 * watcher that enables send only while both fields are non-empty. On send, validateFields requires
 * a non-empty password and a matching repeat. AccountManager.changePassword then runs with a
 * callback that shows and hides a loading spinner and reports errors. On success it starts
 * MainActivity in a fresh task.
 */
package media.talkative.mobify.views.login

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.view.View.OnFocusChangeListener
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.resources.ViewIds
import app.api.sync.AccountManager
import app.api.sync.DeepLinkHandler
import com.squareup.picasso.Picasso
import media.talkative.mobify.R
import media.talkative.mobify.activities.LoginRegisterActivity
import media.talkative.mobify.activities.MainActivity
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.utilities.StringUtils

/**
 * Activity to set a new password after a reset request
 */
class ResetPasswordActivity : BaseActivity() {

    // ===========================================================
    // Constants
    // ===========================================================

    companion object {}

    // ===========================================================
    // Fields
    // ===========================================================

    private var id: String? = null
    /**
     * Both values are read from the launching Intent in onCreate and passed unchanged to
     * changePassword; either one stays null if its extra is absent.
     */
    private var key: String? = null

    // ===========================================================
    // Private methods
    // ===========================================================

    private fun createFocusChangeListener() = object : OnFocusChangeListener {
        // One listener type serves both fields. Whichever field changes focus, both error labels
        // are hidden, but only that field's background and text color are reset. The other field
        // keeps any red styling until it changes focus itself.
        override fun onFocusChange(view: View?, hasFocus: Boolean) {
            // use the theme in order to get the proper colorAccent theme
            val attibutes = obtainStyledAttributes(TypedValue().data, intArrayOf(R.attr.colorAccent))
            // Falls back to 0, a fully transparent color, if the theme gives no colorAccent.
            val accentColor = attibutes.getColor(0, 0)
            attibutes.recycle()

            // change background color
            view?.background = resources.getDrawable(R.drawable.selector_edittext_login)
            val text: EditText = view as EditText
            // change text color
            text.setTextColor(if (hasFocus) resources.getColor(R.color.blackVimeo) else accentColor)
            // hide the error text
            val errorTextView1 = findViewById(ViewIds.text_view_error_password) as TextView
            errorTextView1.visibility = View.GONE
            val errorTextView2 = findViewById(ViewIds.text_view_error_repeat_password) as TextView
            errorTextView2.visibility = View.GONE
        }
    }

    private fun createTextWatcher() = object : TextWatcher {
        override fun afterTextChanged(editable: Editable) { }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            // Each field has its own watcher, and both recheck the pair, so editing either one
            // updates the button.
            updateSendButtonState()
        }
    }

    private fun updateSendButtonState() {
        val sendButton = findViewById(ViewIds.btn_send) as Button
        // Enabled only while both fields hold text; whether they match is checked only on send.
        sendButton.isEnabled = (findViewById(ViewIds.txt_password) as EditText).text.length > 0 &&
                (findViewById(ViewIds.txt_repeat_password) as EditText).text.length > 0
    }

    /**
     * Checks the two fields independently so both can be flagged in one pass. The password fails
     * only when empty, and the repeat fails when it is empty or differs from the password. For
     * example, "abc" and "abd" flag only the repeat field. The reset block below runs only when
     * both pass, so on failure a field that passed keeps whatever styling it had.
     */
    private fun validateFields(): Boolean {
        var valid = true

        // password
        val passwordText = findViewById(ViewIds.txt_password) as EditText

        if (passwordText.text.length == 0) {
            val errorTextView = findViewById(ViewIds.text_view_error_password) as TextView
            errorTextView.visibility = View.VISIBLE
            (findViewById(ViewIds.txt_password) as EditText)
                    .background = resources.getDrawable(R.drawable.selector_edittext_login_error)
            (findViewById(ViewIds.txt_password) as EditText)
                    .setTextColor(resources.getColor(R.color.redError))
            valid = false
        }

        // repeat password
        if ((findViewById(ViewIds.txt_repeat_password) as EditText).text.length == 0 ||
        !((findViewById(ViewIds.txt_repeat_password) as EditText).text.toString() ==
                (findViewById(ViewIds.txt_password) as EditText).text.toString())) {
            val errorTextView = findViewById(ViewIds.text_view_error_repeat_password) as TextView
            errorTextView.visibility = View.VISIBLE
            (findViewById(ViewIds.txt_repeat_password) as EditText)
                    .background = resources.getDrawable(R.drawable.selector_edittext_login_error)
            (findViewById(ViewIds.txt_repeat_password) as EditText)
                    .setTextColor(resources.getColor(R.color.redError))
            valid = false
        }

        // Both passed, so both fields go back to the normal background, black text and hidden
        // labels before the request is sent.
        if (valid) {
            // hide the error text for password, as the valid is true
            var errorTextView = findViewById(ViewIds.text_view_error_password) as TextView
            errorTextView.visibility = View.GONE
            (findViewById(ViewIds.txt_password) as EditText)
                    .background = resources.getDrawable(R.drawable.selector_edittext_login)
            (findViewById(ViewIds.txt_password) as EditText).setTextColor(resources.getColor(R.color.blackVimeo))
            // now hide the error text for repeat_password, as the valid is true
            errorTextView = findViewById(ViewIds.text_view_error_repeat_password) as TextView
            errorTextView.visibility = View.GONE
            (findViewById(ViewIds.txt_repeat_password) as EditText)
                    .background = resources.getDrawable(R.drawable.selector_edittext_login)
            (findViewById(ViewIds.txt_repeat_password) as EditText).setTextColor(resources.getColor(R.color.blackVimeo))
        }

        return valid
    }

    // ===========================================================
    // Overridden methods
    // ===========================================================

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        // clear pending deep links
        DeepLinkHandler.clearPendingDeepLink()

        // get login
        val login = MobifyApplication.getInstance().getLogin(false)

        // if login is already not null, finish this activity
        if (login != null) {
            // With an existing login there is no reset to perform. The activity opens
            // LoginRegisterActivity and finishes so the back key does not return here.
            startActivity(Intent(this, LoginRegisterActivity::class.java))
            finish()
            return
        }

        setContentView(R.layout.activity_reset_password)

        // get image loader instance
        val picasso = Picasso.with(this@ResetPasswordActivity)

        // load header background
        val backgroundImageView = findViewById(ViewIds.image_background_header) as ImageView
        val backgroundUrl = R.drawable.bg_login
        picasso
                .load(backgroundUrl)
                .error(R.drawable.shape_talkative)
                .placeholder(R.drawable.shape_talkative)
                .fit()
                .into(backgroundImageView)

        // These extra keys are plain literals, so whatever starts this activity must use exactly
        // "ID_PARAM" and "KEY_PARAM".
        id = intent.getStringExtra("ID_PARAM")
        key = intent.getStringExtra("KEY_PARAM")

        // go through password and repeat password
        (findViewById(ViewIds.txt_password) as EditText).onFocusChangeListener = createFocusChangeListener()
        (findViewById(ViewIds.txt_repeat_password) as EditText).onFocusChangeListener = createFocusChangeListener()
        (findViewById(ViewIds.txt_password) as EditText).addTextChangedListener(createTextWatcher())
        (findViewById(ViewIds.txt_repeat_password) as EditText).addTextChangedListener(createTextWatcher())

        // send button
        (findViewById(ViewIds.btn_send) as Button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val fieldsValid = validateFields()
                if (!fieldsValid) {
                    showError(getString(R.string.invalid_fields))
                    return
                }

                // request the password change
                val accountManager = AccountManager.getInstance()
                // Only the first field's text is sent; the repeat field serves solely for the
                // local match check.
                accountManager.changePassword(id,
                        key,
                        (findViewById(ViewIds.txt_password) as EditText).text.toString(),
                        object : AccountManager.ActionCallback {
                            override fun onFinished() {
                                // Hides the spinner that onStart shows.
                                hideLoadingSpinner()
                            }

                            override fun onError(message: String) {
                                // A missing or empty message from the request falls back to the
                                // generic error string.
                                if (StringUtils.isNotEmpty(message)) {
                                    showError(message)
                                } else {
                                    showError(getString(R.string.generic_error))
                                }
                            }

                            override fun onStart() {
                                showLoadingSpinner()
                            }

                            override fun onSuccess() {
                                // NEW_TASK together with CLEAR_TASK removes every activity in the
                                // current task, so back from MainActivity cannot return to this
                                // screen or the login screens.
                                startActivity(Intent(this@ResetPasswordActivity, MainActivity::class.java)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                                finish()
                            }
                        })
            }
        })
    }
}
