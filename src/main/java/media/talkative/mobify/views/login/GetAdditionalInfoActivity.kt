/*
 * Collects the extra profile data a logged-in user must supply and sends it as one map to
 * AccountManager.updateProfile, then moves to MainActivity on success. The data covers CPF, an
 * address that a CEP lookup can fill, and a chain of workplace, role, area and unit choices. Each
 * single-choice selector is tracked by an index field, where -1 means nothing is picked. The
 * pickers write both that index and the visible TextView, and the submit path and isFormValid read
 * the text only when the index is set. The workplace decides which role list workRoles returns,
 * and only workplace 1 with role 4 reveals the area selector, so changing an earlier choice clears
 * the later ones. prefillFromProfile runs at the end of onCreate and must resolve place before
 * role and role before area, because each step reads the index set by the step before.
 */
package media.talkative.mobify.views.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.api.sync.AccountManager
import app.resources.ViewIds
import com.redmadrobot.inputmask.MaskedTextChangedListener
import com.squareup.picasso.Picasso
import io.intercom.android.sdk.Intercom
import media.talkative.mobify.R
import media.talkative.mobify.activities.CrispActivity
import media.talkative.mobify.activities.MainActivity
import media.talkative.mobify.base.BaseActivity
import media.talkative.mobify.base.MobifyApplication
import media.talkative.mobify.base.api.APICallbackImpl
import media.talkative.mobify.base.api.Executor
import media.talkative.mobify.components.CustomTextView
import media.talkative.mobify.models.CEPAddress
import media.talkative.mobify.utilities.StringUtils

class GetAdditionalInfoActivity : BaseActivity() {

    /**
     * Each index holds the position chosen in its string-array picker, or -1 while nothing is
     * chosen. The pickers pass it as the pre-checked item, and submit and validation use an empty
     * string for any field still at -1.
     */
    var stateIndex = -1
    var placeIndex = -1
    var roleIndex = -1
    var areaIndex = -1
    var unitIndex = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
        // Without a stored login the activity closes right away and sets no layout. The form edits
        // that login's profile, and prefill reads the same login.
        if (MobifyApplication.getInstance().getLogin(false) != null) {
            setContentView(R.layout.activity_login_register_info)
            // The same drawable serves as placeholder and error fallback, and fit() scales the
            // header image to the ImageView's measured size.
            Picasso.with(this).load(R.drawable.bg_login).apply {
                placeholder(R.drawable.shape_talkative)
                error(R.drawable.shape_talkative)
                fit()
            }.into(findViewById<ImageView>(ViewIds.image_background_header))
            findViewById<Button>(ViewIds.btn_login).setOnClickListener {
                // Nothing is sent unless every required field passes isFormValid. The user sees
                // one invalid-fields message rather than a message per field.
                if (!isFormValid()) {
                    showError(getString(R.string.invalid_fields))
                } else {
                    // Keys are the server's profile field names. Selector values are sent as the
                    // displayed text, not the index, so role index 2 is sent as the third entry of
                    // whichever role array is in use.
                    val profile: MutableMap<String, Any> = HashMap()
                    profile["cpf"] = findViewById<EditText>(ViewIds.txt_cpf).text.toString()
                    profile["sesi_senai"] = if (placeIndex != -1) findViewById<TextView>(ViewIds.txt_work_place).text.toString() else ""
                    profile["office"] = if (roleIndex != -1) findViewById<TextView>(ViewIds.txt_work_role).text.toString() else ""
                    profile["area"] = if (areaIndex != -1) findViewById<TextView>(ViewIds.txt_work_area).text.toString() else ""
                    profile["erg"] = if (unitIndex != -1) findViewById<TextView>(ViewIds.txt_work_unit).text.toString() else ""
                    profile["addr_cep"] = findViewById<EditText>(ViewIds.txt_cep).text.toString()
                    profile["addr_state"] = if (stateIndex >= 0) findViewById<TextView>(ViewIds.txt_state).text.toString() else ""
                    profile["addr_city"] = findViewById<EditText>(ViewIds.txt_city).text.toString()
                    profile["addr_street"] = findViewById<EditText>(ViewIds.txt_address).text.toString()
                    profile["addr_number"] = findViewById<EditText>(ViewIds.txt_number).text.toString()
                    profile["addr_complement"] = findViewById<EditText>(ViewIds.txt_complement).text.toString()
                    profile["addr_district"] = findViewById<EditText>(ViewIds.txt_neighborhood).text.toString()
                    // The callbacks bracket the request: onStart shows the spinner and onFinished
                    // hides it. onError shows the message it is given, or the generic error when
                    // that message is null or empty.
                    AccountManager.getInstance().updateProfile(profile, object: AccountManager.ActionCallback {
                        override fun onFinished() {
                            hideLoadingSpinner()
                        }

                        override fun onError(error: String?) {
                            if (StringUtils.isNotEmpty(error)) {
                                showError(error)
                            } else {
                                showError(getString(R.string.generic_error))
                            }
                        }

                        override fun onStart() {
                            showLoadingSpinner()
                        }

                        override fun onSuccess() {
                            // Clearing the task leaves MainActivity as the only screen, so Back
                            // cannot return to this form, and finish() closes this activity too.
                            startActivity(Intent(this@GetAdditionalInfoActivity, MainActivity::class.java).addFlags(
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
                            finish()
                        }
                    })
                }
            }
            findViewById<CustomTextView>(ViewIds.txt_login_now).setOnClickListener(LoginNowClickListener)
            // Support opens the Intercom help center, with the launcher made visible, when the
            // application is set to use Intercom; otherwise it opens the Crisp chat screen.
            findViewById<CustomTextView>(ViewIds.txt_support).setOnClickListener {
                if (MobifyApplication.getInstance().useIntercom()) {
                    Intercom.client().setLauncherVisibility(Intercom.VISIBLE)
                    Intercom.client().displayHelpCenter()
                } else {
                    startActivity(Intent(this, CrispActivity::class.java))
                }
            }
            // one mask listener per field serves as both text watcher and focus listener
            val cpfMaskListener = MaskedTextChangedListener(
                "[000].[000].[000]-[00]",
                true,
                findViewById<EditText>(ViewIds.txt_cpf),
                null,
                CpfMaskCallback()
            )
            findViewById<EditText>(ViewIds.txt_cpf).addTextChangedListener(cpfMaskListener)
            findViewById<EditText>(ViewIds.txt_cpf).setOnFocusChangeListener(cpfMaskListener)
            // The CEP mask yields 2 + 1 + 3 + 1 + 3 = 10 characters when filled, which is the
            // length the focus handler below requires before looking the address up.
            val cepMaskListener = MaskedTextChangedListener(
                "[00].[000]-[000]",
                true,
                findViewById<EditText>(ViewIds.txt_cep),
                null,
                CepMaskCallback()
            )
            findViewById<EditText>(ViewIds.txt_cep).addTextChangedListener(cepMaskListener)
            findViewById<EditText>(ViewIds.txt_cep).setOnFocusChangeListener(cepMaskListener)
            // When focus leaves the CEP field holding a full 10-character masked value such as
            // 12.345-678, the address lookup runs. Shorter input triggers nothing.
            findViewById<EditText>(ViewIds.txt_cep).onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
                if (!hasFocus && findViewById<EditText>(ViewIds.txt_cep).text.toString().length == 10) {
                    fetchAddressByCep(findViewById<EditText>(ViewIds.txt_cep).text.toString())
                }
            }
            findViewById<LinearLayout>(ViewIds.layout_state).setOnClickListener {
                showStatePicker()
            }
            findViewById<LinearLayout>(ViewIds.layout_work_place).setOnClickListener {
                showWorkPlacePicker()
            }
            findViewById<LinearLayout>(ViewIds.layout_work_role).setOnClickListener {
                showWorkRolePicker()
            }
            findViewById<LinearLayout>(ViewIds.layout_work_area).setOnClickListener {
                showAreaPicker()
            }
            findViewById<LinearLayout>(ViewIds.layout_work_unit).setOnClickListener {
                showWorkUnitPicker()
            }
            // Prefill runs after all listeners are attached, so text set from the stored profile
            // passes through the mask text watchers.
            prefillFromProfile()
        } else {
            finish()
        }
    }

    private fun fetchAddressByCep(cep: String) {
        // The lookup runs asynchronously through Executor. On success it fills the address fields
        // from the returned CEPAddress, and a null address changes nothing.
        Executor<CEPAddress>().execAsync(MobifyApplication.getInstance().centurionInterface.getAddressByCep(cep), object: APICallbackImpl<CEPAddress>() {
            override fun onSuccess(address: CEPAddress?) {
                address?.let {
                    val availableUfs = resources.getStringArray(R.array.ufs)
                    val suffix = it.state
                    // The state is set only when the returned code exactly matches an entry of the
                    // ufs array. A code missing from the array leaves txt_state and stateIndex as
                    // they were, while city, street and district are overwritten regardless.
                    for ((index, uf) in availableUfs.withIndex()) {
                        if (uf == suffix) {
                            findViewById<TextView>(ViewIds.txt_state).text = suffix
                            stateIndex = index
                            break
                        }
                    }
                    findViewById<EditText>(ViewIds.txt_city).setText(it.city)
                    findViewById<EditText>(ViewIds.txt_address).setText(it.street)
                    findViewById<EditText>(ViewIds.txt_neighborhood).setText(it.neighborhood)
                }
            }

            override fun onError(error: String?) {
            }
        })
    }

    private fun showStatePicker() {
        val availableUfs = resources.getStringArray(R.array.ufs)
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.work_area_hint))
            // Passing the current index pre-checks the previous choice, and -1 shows none checked.
            // A tap stores the new index, shows its text and closes the dialog.
            setSingleChoiceItems(availableUfs, stateIndex) { dialog, which ->
                stateIndex = which
                findViewById<TextView>(ViewIds.txt_state).text = availableUfs[which]
                dialog.dismiss()
            }
            showDialog(create())
        }
    }
    private fun showAreaPicker() {
        val availableAreas = resources.getStringArray(R.array.cni_work_area)
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.work_area_hint))
            setSingleChoiceItems(availableAreas, areaIndex) { dialog, which ->
                areaIndex = which
                findViewById<TextView>(ViewIds.txt_work_area).text = availableAreas[which]
                dialog.dismiss()
            }
            showDialog(create())
        }
    }

    private fun showWorkPlacePicker() {
        val availablePlaces = resources.getStringArray(R.array.cni_work_place)
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.work_place_hint))
            setSingleChoiceItems(availablePlaces, placeIndex) { dialog, which ->
                if (placeIndex != which) {
                    roleIndex = -1
                    areaIndex = -1
                    findViewById<TextView>(ViewIds.txt_work_role).text = getString(R.string.work_role_hint)
                    findViewById<TextView>(ViewIds.txt_work_area).text = getString(R.string.work_area_hint)
                    findViewById<LinearLayout>(ViewIds.layout_work_area).visibility = View.GONE
                }
                placeIndex = which
                findViewById<TextView>(ViewIds.txt_work_place).text = availablePlaces[which]
                dialog.dismiss()
                if (which > -1) {
                    // The role row appears once a workplace is chosen, since the role list depends
                    // on placeIndex.
                    findViewById<LinearLayout>(ViewIds.layout_work_role).visibility = View.VISIBLE
                } else {
                    roleIndex = -1
                    areaIndex = -1
                    findViewById<LinearLayout>(ViewIds.layout_work_role).visibility = View.GONE
                    findViewById<LinearLayout>(ViewIds.layout_work_area).visibility = View.GONE
                }
            }
            showDialog(create())
        }
    }

    /**
     * Workplace index 0 selects the sesi role list. Every other value, including -1, selects the
     * senai list.
     */
    private fun workRoles() = resources.getStringArray(if (placeIndex == 0) R.array.cni_work_role_sesi else R.array.cni_work_role_senai)

    private fun showWorkRolePicker() {
        val availablePlaces = workRoles()
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.work_role_hint))
            setSingleChoiceItems(availablePlaces, roleIndex) { dialog, which ->
                if (roleIndex != which) {
                    findViewById<TextView>(ViewIds.txt_work_area).text = getString(R.string.work_area_hint)
                    areaIndex = -1
                }
                roleIndex = which
                findViewById<TextView>(ViewIds.txt_work_role).text = availablePlaces[which]
                dialog.dismiss()

                if (placeIndex == 1 && which == 4) {
                    // area de trabalho apenas para esta combinacao de local e cargo
                    findViewById<LinearLayout>(ViewIds.layout_work_area).visibility = View.VISIBLE
                } else {
                    // Any other workplace and role pair resets areaIndex, so the submit path sends
                    // an empty area string for it.
                    areaIndex = -1
                    findViewById<LinearLayout>(ViewIds.layout_work_area).visibility = View.GONE
                }
            }
            showDialog(create())
        }
    }

    private fun showWorkUnitPicker() {
        val availableUnits = resources.getStringArray(R.array.cni_work_unit)
        AlertDialog.Builder(this).apply {
            setTitle(getString(R.string.work_unit_hint))
            // The unit list does not depend on the workplace, and no other picker resets
            // unitIndex.
            setSingleChoiceItems(availableUnits, unitIndex) { dialog, which ->
                unitIndex = which
                findViewById<TextView>(ViewIds.txt_work_unit).text = availableUnits[which]
                dialog.dismiss()
            }
            showDialog(create())
        }
    }

    /**
     * Returns false at the first missing requirement and true only when every check passes.
     */
    private fun isFormValid(): Boolean {
        val place = if (placeIndex != -1) findViewById<TextView>(ViewIds.txt_work_place).text.toString() else ""
        val role = if (roleIndex != -1) findViewById<TextView>(ViewIds.txt_work_role).text.toString() else ""
        val area = if (areaIndex != -1) findViewById<TextView>(ViewIds.txt_work_area).text.toString() else ""
        val unit = if (unitIndex != -1) findViewById<TextView>(ViewIds.txt_work_unit).text.toString() else ""
        val state = if (stateIndex != -1) findViewById<TextView>(ViewIds.txt_state).text.toString() else ""

        // Place, role, unit and state are mandatory. Area is left out here because it is required
        // only for the one combination checked next.
        if (place.isEmpty() || role.isEmpty() || unit.isEmpty() || state.isEmpty()) return false
        // Compares displayed text, not indices. Area is required only when the place text equals
        // cni_work_place[1] and the role text equals cni_work_role_senai[4], the same pair whose
        // indices show the area row.
        if (place == resources.getStringArray(R.array.cni_work_place)[1] &&
            role == resources.getStringArray(R.array.cni_work_role_senai)[4] &&
            area.isEmpty()) return false
        // isBlank rejects whitespace-only input, and the complement field is optional, so it is
        // not checked. A partly typed CPF or CEP passes, because only blankness is tested.
        with (findViewById<EditText>(ViewIds.txt_cpf)) {
            if (text.toString().isBlank()) return false
        }
        with (findViewById<EditText>(ViewIds.txt_cep)) {
            if (text.toString().isBlank()) return false
        }
        with (findViewById<EditText>(ViewIds.txt_city)) {
            if (text.toString().isBlank()) return false
        }
        with (findViewById<EditText>(ViewIds.txt_address)) {
            if (text.toString().isBlank()) return false
        }
        with (findViewById<EditText>(ViewIds.txt_number)) {
            if (text.toString().isBlank()) return false
        }
        with (findViewById<EditText>(ViewIds.txt_neighborhood)) {
            if (text.toString().isBlank()) return false
        }
        return true
    }

    private fun prefillFromProfile() {
        // Prefill runs only when the stored login carries an account profile; otherwise every
        // field keeps its default.
        MobifyApplication.getInstance().getLogin(false)?.account?.profile?.let { profile ->
            if (StringUtils.isNotEmpty(profile.cpf)) {
                findViewById<EditText>(ViewIds.txt_cpf).setText(profile.cpf)
                // A stored CPF is shown and the field is disabled, so it cannot be edited here.
                findViewById<EditText>(ViewIds.txt_cpf).isEnabled = false
            }
            findViewById<EditText>(ViewIds.txt_cep).setText(profile.addrCep)
            findViewById<EditText>(ViewIds.txt_city).setText(profile.addrCity)
            findViewById<EditText>(ViewIds.txt_address).setText(profile.addrStreet)
            findViewById<EditText>(ViewIds.txt_number).setText(profile.addrNumber)
            findViewById<EditText>(ViewIds.txt_complement).setText(profile.addrComplement)
            findViewById<EditText>(ViewIds.txt_neighborhood).setText(profile.addrDistrict)

            // sesi e senai
            for (place in resources.getStringArray(R.array.cni_work_place).withIndex()) {
                if (place.value == profile.sesiSenai) {
                    findViewById<TextView>(ViewIds.txt_work_place).text = profile.sesiSenai
                    placeIndex = place.index
                    findViewById<LinearLayout>(ViewIds.layout_work_place).isEnabled = false
                    break
                }
            }

            // papel de trabalho
            if (placeIndex >= 0) {
                // Roles are looked up only after the workplace index is known, because workRoles
                // picks the list from placeIndex. The role row is shown even when no role matches.
                for (role in workRoles().withIndex()) {
                    if (role.value == profile.office) {
                        findViewById<TextView>(ViewIds.txt_work_role).text = profile.office
                        roleIndex = role.index
                        findViewById<LinearLayout>(ViewIds.layout_work_role).isEnabled = false
                        break
                    }
                }
                findViewById<LinearLayout>(ViewIds.layout_work_role).visibility = View.VISIBLE
            }

            // area de trabalho
            if (placeIndex == 1 && roleIndex == 4) {
                // The area is restored only for workplace 1 with role 4, mirroring the rule in
                // showWorkRolePicker, and the row is shown for that pair even without a matching
                // area.
                for (area in resources.getStringArray(R.array.cni_work_area).withIndex()) {
                    if (area.value == profile.area) {
                        findViewById<TextView>(ViewIds.txt_work_area).text = profile.area
                        areaIndex = area.index
                        findViewById<LinearLayout>(ViewIds.layout_work_area).isEnabled = false
                        break
                    }
                }
                findViewById<LinearLayout>(ViewIds.layout_work_area).visibility = View.VISIBLE
            }

            // unidade de trabalho
            for (unit in resources.getStringArray(R.array.cni_work_unit).withIndex()) {
                if (unit.value == profile.erg) {
                    findViewById<TextView>(ViewIds.txt_work_unit).text = profile.erg
                    unitIndex = unit.index
                    findViewById<LinearLayout>(ViewIds.layout_work_unit).isEnabled = false
                    break
                }
            }

            // estado
            for (state in resources.getStringArray(R.array.ufs).withIndex()) {
                // Unlike the work selectors, the state row is not disabled after a match, so a
                // prefilled state can still be changed.
                if (state.value == profile.addrState) {
                    findViewById<TextView>(ViewIds.txt_state).text = profile.addrState
                    stateIndex = state.index
                    break
                }
            }
        }
    }

    private object LoginNowClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
        }
    }

    private class CpfMaskCallback : MaskedTextChangedListener.ValueListener {
        override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {
        }
    }

    private class CepMaskCallback : MaskedTextChangedListener.ValueListener {
        override fun onTextChanged(maskFilled: Boolean, extractedValue: String) {
        }
    }
}
