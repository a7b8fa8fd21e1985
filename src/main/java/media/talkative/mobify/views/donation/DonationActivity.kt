/*
 * Collects donor, address, amount and payment details in a form, checks them, and sends them as
 * one JSON object through the app's API client. onCreate wires the form: a shared border listener,
 * digit masks for edt_cpf and edt_card_number, a currency watcher for the amount, and a pair of
 * radio layouts whose view tags hold which payment option is selected. When edt_cep loses focus
 * holding eight characters, an address lookup fills four address fields. The next button runs
 * validateFields, then submitDonation builds and sends the request, and dismissing the success
 * dialog finishes the screen.
 */
package media.talkative.mobify.views.donation

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import de.hdodenhof.circleimageview.CircleImageView
import media.talkative.mobify.R
import media.talkative.mobify.base.BaseToolbarActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.components.CustomButton
import media.talkative.mobify.models.CEPAddress
import media.talkative.mobify.utilities.CurrencyTextWatcher
import media.talkative.mobify.utilities.MaskedTextWatcher
import okhttp3.ResponseBody
import retrofit2.Call

class DonationActivity : BaseToolbarActivity() {

    /**
     * Mask for edt_cpf; validation needs its digits to be at least 11 long, and submission sends
     * those digits rather than the formatted text.
     */
    private lateinit var cpfMask: MaskedTextWatcher
    /**
     * Mask for edt_card_number; its digits, with any non-digit removed, are sent only for the card
     * option and must be at least 16 long.
     */
    private lateinit var cardNumberMask: MaskedTextWatcher
    /**
     * Reads edt_value and writes formatted text to txt_value; its digits string is divided by 100
     * on submission and parsed with toInt during validation.
     */
    private lateinit var valueWatcher: CurrencyTextWatcher

    // onCreate

    override fun onCreate(savedInstanceState: Bundle?) {
        // All three lateinit fields are assigned in this method, so validateFields and
        // submitDonation depend on onCreate having run first.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_donation)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Tapping the CVV hint row opens the hint dialog.
        findViewById<LinearLayout>(R.id.layout_cvv_hint)
                .setOnClickListener { this@DonationActivity.showCvvHint() }

        // Each radio layout's tag holds its selected state as a Boolean, read later with as
        // Boolean casts.
        findViewById<LinearLayout>(R.id.radio_card).tag = false
        findViewById<LinearLayout>(R.id.radio_slip).tag = false
        // Selects the card option by default, which also makes layout_card visible.
        onRadioClick(findViewById<LinearLayout>(R.id.radio_card))

        val edtValue = findViewById<EditText>(R.id.edt_value)
        val txtValue = findViewById<TextView>(R.id.txt_value)
        val moneyFmt = getString(R.string.donation_value_fmt)
        // The amount field, the label it writes to and the donation_value_fmt format string all go
        // into the watcher.
        valueWatcher = CurrencyTextWatcher(edtValue, txtValue, moneyFmt)
        // Starts the amount at 0; if the watcher's digits stay "0", validateFields marks the
        // amount invalid.
        findViewById<EditText>(R.id.edt_value).setText("0")

        // Focusing or leaving any of these fields clears a red invalid border that validateFields
        // may have set.
        val borderFocusListener = BorderResetFocusListener.instance
        findViewById<EditText>(R.id.edt_full_name).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_cpf).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_email).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_address).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_number).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_city).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_state).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_cep).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_neighborhood).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_value).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_card_number).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_month).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_year).onFocusChangeListener = borderFocusListener
        findViewById<EditText>(R.id.edt_cvv).onFocusChangeListener = borderFocusListener

        // Replaces the shared listener on edt_cep with one that starts lookupAddress when focus is
        // lost with exactly eight characters, and restores the normal border on every focus change
        // just as the shared listener does.
        findViewById<EditText>(R.id.edt_cep).onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View, hasFocus: Boolean) {
                if (!hasFocus) {
                    if (findViewById<EditText>(R.id.edt_cep).text.toString().length == 8) {
                        this@DonationActivity.lookupAddress(
                                this@DonationActivity.findViewById<EditText>(R.id.edt_cep).text.toString())
                    }
                }
                v.setBackgroundResource(R.drawable.border_field)
            }
        }

        // Digits typed into edt_cpf are shown in this pattern, while the mask's digits property
        // supplies the raw value.
        cpfMask = MaskedTextWatcher(findViewById<EditText>(R.id.edt_cpf), "###.###.###-##")
        // Card pattern with two spaces between each group of four digits.
        cardNumberMask = MaskedTextWatcher(findViewById<EditText>(R.id.edt_card_number), "####  ####  ####  ####")

        // The !! throws if the drawable cannot be loaded; DrawableCompat.wrap lets setTint apply
        // the dark green tint across platform versions.
        var icon = ContextCompat.getDrawable(this, R.drawable.ic_arrow_white)!!

        icon = DrawableCompat.wrap(icon)
        DrawableCompat.setTint(icon, ContextCompat.getColor(this, R.color.greenTalkativeDark))

        // Places the tinted arrow on the left side of the next button.
        findViewById<CustomButton>(R.id.btn_next).setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)

        // The next button validates the form and, only if that passes, submits it.
        findViewById<CustomButton>(R.id.btn_next).setOnClickListener { this@DonationActivity.submitDonation() }

    }

    // View actions

    fun onRadioClick(view: View) {
        // Click handler for both payment options, also called from onCreate: it unchecks both
        // images and sets both tags false, then checks the clicked layout and sets its tag true.
        // The clicked view must be a ViewGroup whose first child is an ImageView, or the casts
        // throw.
        val radioCard = findViewById<LinearLayout>(R.id.radio_card)
        val radioSlip = findViewById<LinearLayout>(R.id.radio_slip)

        val cardImg = radioCard.getChildAt(0) as ImageView
        cardImg.setImageResource(R.drawable.ic_radio_unchecked)
        radioCard.tag = false

        val slipImg = radioSlip.getChildAt(0) as ImageView
        slipImg.setImageResource(R.drawable.ic_radio_unchecked)
        radioSlip.tag = false

        // The tag of each radio layout holds whether that option is selected
        val layout = view as ViewGroup
        val img = layout.getChildAt(0) as ImageView
        img.setImageResource(R.drawable.ic_radio_checked)
        layout.setTag(true)

        // The card section is visible only when the clicked layout is radio_card; any other id
        // hides it.
        val layoutCard = findViewById<LinearLayout>(R.id.layout_card)
        layoutCard.visibility = if (layout.id == R.id.radio_card) View.VISIBLE else View.GONE
    }

    /**
     * Invalid input shows the invalid_fields message and sends nothing. With valid input but no
     * stored login, nothing is sent and the spinner is not shown.
     */
    private fun submitDonation() {
        if (this.validateFields()) {
            val app = MobifyApplication.getInstance()
            val login = app.login

            if (login != null) {
                // The spinner stays up until one of the callbacks below hides it.
                this.showLoadingSpinner()
                // Worked example: digits "1250" gives 1250 / 100.0 = 12.5, sent as the string
                // "12.5".
                val moneyValue = valueWatcher.digits.toDouble() / 100.0

                val donationParams = JsonObject()
                donationParams.addProperty("donor_name", findViewById<EditText>(R.id.edt_full_name).text.toString())
                donationParams.addProperty("donor_cpf", cpfMask.digits)
                donationParams.addProperty("donor_email", findViewById<EditText>(R.id.edt_email).text.toString())
                // Street, neighborhood and complement are joined with single spaces into one
                // address value; complement is never validated.
                donationParams.addProperty("donor_address", findViewById<EditText>(R.id.edt_address).text.toString() + " " + findViewById<EditText>(R.id.edt_neighborhood).text + " " + findViewById<EditText>(R.id.edt_complement).text)
                donationParams.addProperty("donor_address_number", findViewById<EditText>(R.id.edt_number).text.toString())
                donationParams.addProperty("donor_city", findViewById<EditText>(R.id.edt_city).text.toString())
                donationParams.addProperty("donor_uf", findViewById<EditText>(R.id.edt_state).text.toString())
                donationParams.addProperty("donor_postal", findViewById<EditText>(R.id.edt_cep).text.toString())
                donationParams.addProperty("donnation_value", moneyValue.toString())
                // The card radio's tag picks the payment value, and the same tag decides whether
                // the card fields below are added.
                donationParams.addProperty("payment", if (findViewById<LinearLayout>(R.id.radio_card).tag as Boolean) "credito" else "boleto")
                if (findViewById<LinearLayout>(R.id.radio_card).tag as Boolean) {
                    // Any non-digit characters still present in the mask's digits are removed
                    // before sending.
                    donationParams.addProperty("credit_card_number", cardNumberMask.digits.replace("[^0-9]".toRegex(), ""))
                    donationParams.addProperty("credit_card_validate_month", findViewById<EditText>(R.id.edt_month).text.toString())
                    donationParams.addProperty("credit_card_validate_year", findViewById<EditText>(R.id.edt_year).text.toString())
                    // The donor's full name doubles as the card holder name.
                    donationParams.addProperty("credit_card_name", findViewById<EditText>(R.id.edt_full_name).text.toString())
                    donationParams.addProperty("credit_card_cvv", findViewById<EditText>(R.id.edt_cvv).text.toString())
                }

                // Sends with the stored login token and an organization id read from an integer
                // resource and turned into a string.
                val call = MobifyApplication.getInstance().centurionInterface.sendDonation(login.token,
                        resources.getInteger(R.integer.restrictedOrganizationId).toString(), donationParams)
                val executor = Executor<ResponseBody>()
                // Every callback hides the spinner before showing its outcome.
                executor.execAsync(call, object : APICallbackImpl<ResponseBody>() {
                    override fun onSuccess(obj: ResponseBody?) {
                        this@DonationActivity.hideLoadingSpinner()
                        this@DonationActivity.showSuccessDialog()
                    }

                    override fun onError(message: String?) {
                        this@DonationActivity.hideLoadingSpinner()
                        this@DonationActivity.showError(getString(R.string.generic_error))
                    }

                    // Shows the "error" string of the first entry in the returned array, or the
                    // generic message when no array arrives.
                    override fun onFieldError(errors: JsonArray?) {
                        this@DonationActivity.hideLoadingSpinner()
                        if (errors != null) {
                            val firstError = errors.get(0)
                            this@DonationActivity.showError(firstError.asJsonObject.get("error").asString)
                        } else {
                            this@DonationActivity.showError(getString(R.string.generic_error))
                        }
                    }

                    // A message from the server is shown as is; without one the generic message
                    // appears.
                    override fun onServerError(serverMessage: String?) {
                        this@DonationActivity.hideLoadingSpinner()

                        if (serverMessage != null) {
                            this@DonationActivity.showError(serverMessage)
                        } else {
                            this@DonationActivity.showError(getString(R.string.generic_error))
                        }
                    }
                })
            }
        } else {
            this.showError(getString(R.string.invalid_fields))
        }
    }

    /**
     * Builds a cancelable hint dialog in the custom dialog style with the background blurred
     * behind it; its layout_close row dismisses it. The !! throws if the created dialog has no
     * window.
     */
    private fun showCvvHint() {
        val builder: AlertDialog.Builder = AlertDialog.Builder(this@DonationActivity, R.style.AppTheme_CustomDialog)
        val view = this@DonationActivity.layoutInflater.inflate(R.layout.donation_cvv_hint_dialog, null)

        builder.setCancelable(true)
        builder.setView(view)

        val dialog = builder.create()
        dialog.window!!.addFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND)

        view.findViewById<LinearLayout>(R.id.layout_close).setOnClickListener(DismissDialogClickListener(dialog))

        this@DonationActivity.showDialog(dialog)
    }

    /**
     * Reuses the generic alert layout with the success icon shown and the OK button hidden, so the
     * dialog closes through the close image or by cancelling. Every dismissal, by either route,
     * finishes the activity.
     */
    private fun showSuccessDialog() {
        val builder = AlertDialog.Builder(this@DonationActivity)
        val view = this@DonationActivity.layoutInflater.inflate(R.layout.dialog_alert, null)

        builder.setCancelable(true)
        builder.setView(view)

        view.findViewById<ImageView>(R.id.img_icon).visibility = View.VISIBLE
        view.findViewById<ImageView>(R.id.img_icon).setImageResource(R.drawable.ic_success_icon)
        view.findViewById<TextView>(R.id.txt_title).text = getString(R.string.donation_success_title)
        view.findViewById<TextView>(R.id.txt_description).text = getString(R.string.donation_success_description)
        view.findViewById<CustomButton>(R.id.btn_ok).visibility = View.GONE

        val dialog = builder.create()

        view.findViewById<CircleImageView>(R.id.img_close).setOnClickListener(CloseDialogClickListener(dialog))
        dialog.setOnDismissListener { dialog -> this@DonationActivity.finish() }

        this@DonationActivity.showDialog(dialog)
    }

    /**
     * Resets every border first so marks from an earlier attempt disappear, then runs each check
     * without stopping, so all failing fields turn red together; returns true only when no check
     * failed.
     */
    private fun validateFields(): Boolean {
        var isValid = true

        findViewById<EditText>(R.id.edt_full_name).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_cpf).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_email).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_address).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_number).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_city).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_state).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_cep).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_neighborhood).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_value).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_card_number).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_month).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_year).setBackgroundResource(R.drawable.border_field)
        findViewById<EditText>(R.id.edt_cvv).setBackgroundResource(R.drawable.border_field)

        if (findViewById<EditText>(R.id.edt_full_name).text.isEmpty()) {
            findViewById<EditText>(R.id.edt_full_name).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // Counts the mask's digits rather than the displayed text, so the dots and dash do not
        // count toward the 11.
        if (cpfMask.digits.length < 11) {
            findViewById<EditText>(R.id.edt_cpf).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // The email is only checked for being non-empty.
        if (findViewById<EditText>(R.id.edt_email).text.isEmpty()) {
            findViewById<EditText>(R.id.edt_email).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(R.id.edt_address).text.isEmpty()) {
            findViewById<EditText>(R.id.edt_address).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(R.id.edt_number).text.isEmpty()) {
            findViewById<EditText>(R.id.edt_number).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(R.id.edt_neighborhood).text.isEmpty()) {
            findViewById<EditText>(R.id.edt_neighborhood).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        if (findViewById<EditText>(R.id.edt_city).text.isEmpty()) {
            findViewById<EditText>(R.id.edt_city).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // State needs at least two characters; longer input still passes.
        if (findViewById<EditText>(R.id.edt_state).text.length < 2) {
            findViewById<EditText>(R.id.edt_state).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // edt_cep needs at least eight characters here, while the lookup fires only at exactly
        // eight.
        if (findViewById<EditText>(R.id.edt_cep).text.length < 8) {
            findViewById<EditText>(R.id.edt_cep).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // An empty digits string fails directly; otherwise it is parsed with toInt, so "0" or
        // "000" fails while "500" passes.
        if (valueWatcher.digits.length != 0) {
            val valueNumber = valueWatcher.digits.toInt()
            if (valueNumber <= 0) {
                findViewById<EditText>(R.id.edt_value).setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }
        } else {
            findViewById<EditText>(R.id.edt_value).setBackgroundResource(R.drawable.border_field_invalid)
            isValid = false
        }

        // Card checks run only when the card option's tag is true, so the slip option skips all
        // four.
        if (findViewById<LinearLayout>(R.id.radio_card).tag as Boolean) {
            if (cardNumberMask.digits.length < 16) {
                findViewById<EditText>(R.id.edt_card_number)
                        .setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }

            if (findViewById<EditText>(R.id.edt_month).text.length < 2) {
                findViewById<EditText>(R.id.edt_month).setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }

            if (findViewById<EditText>(R.id.edt_year).text.length < 4) {
                findViewById<EditText>(R.id.edt_year).setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }

            if (findViewById<EditText>(R.id.edt_cvv).text.length < 3) {
                findViewById<EditText>(R.id.edt_cvv).setBackgroundResource(R.drawable.border_field_invalid)
                isValid = false
            }
        }

        return isValid
    }

    /**
     * Fetches an address for the given edt_cep value and writes its neighborhood, state, city and
     * street into the form, replacing anything typed there. The callback overrides only onSuccess
     * and onError, and each hides the spinner.
     */
    private fun lookupAddress(cep: String) {
        this.showLoadingSpinner()
        val call = MobifyApplication.getInstance().centurionInterface.getAddressByCep(cep)

        val executor = Executor<CEPAddress>()
        executor.execAsync(call, object : APICallbackImpl<CEPAddress>() {
            override fun onSuccess(obj: CEPAddress?) {
                // obj may be null; the safe calls then pass null to each setText.
                this@DonationActivity.findViewById<EditText>(R.id.edt_neighborhood).setText(obj?.neighborhood)
                this@DonationActivity.findViewById<EditText>(R.id.edt_state).setText(obj?.state)
                this@DonationActivity.findViewById<EditText>(R.id.edt_city).setText(obj?.city)
                this@DonationActivity.findViewById<EditText>(R.id.edt_address).setText(obj?.street)
                this@DonationActivity.hideLoadingSpinner()
            }

            override fun onError(message: String?) {
                this@DonationActivity.hideLoadingSpinner()
            }
        })
    }
}
