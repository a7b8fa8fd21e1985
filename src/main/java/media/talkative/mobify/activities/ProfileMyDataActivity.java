/*
 * Lets a logged-in user view, edit and save their profile, and delete their account. initViews
 * wires the fields, input masks and buttons, then populateFields fills them from the stored
 * profile and keeps the display form of the birth date. submitUpdate checks the birth date, sends
 * only the fields that differ from the stored profile, and copies the server's reply back into the
 * stored profile. Leaving the masked CEP field with a complete value calls loadAddressByCep, which
 * fills state, city, street and neighborhood. Deleting the account sends the password typed in a
 * dialog, wipes local login data and restarts at the login screen.
 */
package media.talkative.mobify.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.facebook.login.LoginManager;
import com.google.gson.JsonObject;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import media.talkative.mobify.R;
import media.talkative.mobify.base.BaseAccountCollapsingActivity;
import media.talkative.mobify.base.MobifyApplication;
import media.talkative.mobify.base.api.APICallbackImpl;
import media.talkative.mobify.base.api.Executor;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.CEPAddress;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.utilities.DateUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * The screen only works once onCreate has found both a login and an account, because every view
 * field and both date formats are assigned inside initViews and populateFields.
 */
public class ProfileMyDataActivity extends BaseAccountCollapsingActivity {
    private EditText nameInput;
    private EditText emailInput;
    private EditText cpfInput;
    private EditText phoneInput;
    private EditText birthDateInput;
    private EditText stateInput;
    private EditText cityInput;
    private EditText areaCodeInput;
    private EditText streetInput;
    private EditText numberInput;
    private EditText complementInput;
    private EditText neighborhoodInput;

    private Spinner genderSpinner;

    private Button updateButton;

    private TextView deleteAccountView;

    /**
     * Both formats are created in populateFields and used by submitUpdate to turn the dd/MM/yyyy
     * text shown to the user into the yyyy-MM-dd form the API stores, and back.
     */
    private SimpleDateFormat apiDateFormat;
    private SimpleDateFormat displayDateFormat;

    /**
     * Display form of the stored birth date, or null if there was none or it failed to parse;
     * submitUpdate compares the field against it to decide whether to send born_at.
     */
    private String birthDateText;

    private void initViews() {
        // Keeps the soft keyboard closed when the screen opens, so no field takes it on entry.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        nameInput = (EditText) findViewById(R.id.txt_name);
        emailInput = (EditText) findViewById(R.id.txt_email);
        cpfInput = (EditText) findViewById(R.id.txt_cpf);
        phoneInput = (EditText) findViewById(R.id.txt_phone);
        birthDateInput = (EditText) findViewById(R.id.txt_birth_date);
        genderSpinner = (Spinner) findViewById(R.id.spinner_gender);
        areaCodeInput = (EditText) findViewById(R.id.txt_area_code);

        // The CPF field and its label are hidden, though the field is still masked and filled
        // below; submitUpdate never sends a CPF value.
        cpfInput.setVisibility(View.GONE);
        findViewById(R.id.label_cpf).setVisibility(View.GONE);

        cityInput = (EditText) findViewById(R.id.txt_city);
        stateInput = (EditText) findViewById(R.id.txt_state);
        streetInput = (EditText) findViewById(R.id.txt_address);
        numberInput = (EditText) findViewById(R.id.txt_number);
        complementInput = (EditText) findViewById(R.id.txt_complement);
        neighborhoodInput = (EditText) findViewById(R.id.txt_neighborhood);
        deleteAccountView = (TextView) findViewById(R.id.txt_delete_account);
        deleteAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder dialog = new AlertDialog.Builder(ProfileMyDataActivity.this);
                dialog
                        .setTitle(R.string.delete_account_title)
                        .setMessage(R.string.delete_account_message);

                FrameLayout container = new FrameLayout(ProfileMyDataActivity.this);

                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );

                Resources r = getResources();
                // The dialog's inner padding is 12dp and its side margins 20dp, turned into pixels
                // for the device; at a density of 2.0 that is 24px of padding and 40px of margin.
                int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, r.getDisplayMetrics());
                params.leftMargin = params.rightMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, r.getDisplayMetrics());

                // Final so the positive-button listener can read the typed password when the user
                // confirms.
                final EditText passwordInput = new EditText(ProfileMyDataActivity.this);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                passwordInput.setHint(R.string.delete_account_password);
                passwordInput.setPadding(px, px, px, px);
                passwordInput.setLayoutParams(params);

                container.addView(passwordInput);

                dialog.setView(container);

                dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Delete account
                        showLoadingSpinner();
                        String password = passwordInput.getText().toString();

                        JsonObject params = new JsonObject();
                        params.addProperty("password", password);

                        // The password goes in a JSON body next to the login token; an empty field
                        // is still sent as an empty string.
                        Call<ResponseBody> call = MobifyApplication.getInstance().getCenturionInterface().deleteAccount(getLogin().getToken(), params);
                        Executor<ResponseBody> executor = new Executor<>();
                        executor.execAsync(call, new APICallbackImpl<ResponseBody>() {
                            @Override
                            public void onSuccess(ResponseBody data) {
                                hideLoadingSpinner();
                                // On success every locally saved Account row is removed, not only
                                // the current one.
                                com.orm.SugarRecord.deleteAll(Account.class);

                                // Clearing this file removes the stored login so it is not restored
                                // on the next launch.
                                SharedPreferences.Editor editor = getSharedPreferences("LoginPersistence", MODE_PRIVATE).edit();
                                editor.clear();
                                editor.apply();

                                // Also ends any Facebook session so the next login starts fresh.
                                LoginManager.getInstance().logOut();
                                // NEW_TASK with CLEAR_TASK drops the whole back stack, so Back
                                // from the login screen cannot return to this or any other
                                // logged-in screen.
                                startActivity(new Intent(ProfileMyDataActivity.this, LoginEmailActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                            }

                            @Override
                            public void onError(String errorMessage) {
                                hideLoadingSpinner();
                                // Any failure shows the same generic message; the server's message
                                // is not shown here.
                                showError(getString(R.string.generic_error));
                            }
                        });
                    }
                });
                dialog
                        .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });


                showDialog(dialog.create());
            }
        });

        // Masks the input as 11 digits in 3-3-3-2 groups; the value listener only logs the text
        // and whether the mask is complete.
        MaskedTextChangedListener cpfTxtWatcher = new MaskedTextChangedListener("[000].[000].[000]-[00]", true, cpfInput, null, new MaskedTextChangedListener.ValueListener(){

            @Override
            public void onTextChanged(final boolean maskIsDone, final String text) {
                Log.d(MainActivity.class.getSimpleName(), text);
                Log.d(MainActivity.class.getSimpleName(), String.valueOf(maskIsDone));
            }

        });

        cpfInput.addTextChangedListener(cpfTxtWatcher);
        cpfInput.setOnFocusChangeListener(cpfTxtWatcher);
        // The hint is the mask's placeholder, so the empty field shows the expected format.
        cpfInput.setHint(cpfTxtWatcher.placeholder());

        // Formats input as area code plus a nine-digit number, for example (11) 91234-5678.
        MaskedTextChangedListener phoneTxtWatcher = new MaskedTextChangedListener("([00]) [00000]-[0000]", true, phoneInput, null, new MaskedTextChangedListener.ValueListener(){

            @Override
            public void onTextChanged(final boolean maskIsDone, final String text) {
                Log.d(MainActivity.class.getSimpleName(), text);
                Log.d(MainActivity.class.getSimpleName(), String.valueOf(maskIsDone));
            }

        });

        phoneInput.addTextChangedListener(phoneTxtWatcher);
        phoneInput.setOnFocusChangeListener(phoneTxtWatcher);
        phoneInput.setHint(phoneTxtWatcher.placeholder());

        // Birth date mask in the same day/month/year order that displayDateFormat parses in
        // submitUpdate.
        MaskedTextChangedListener dateTxtWatcher = new MaskedTextChangedListener("[00]/[00]/[0000]", true, birthDateInput, null, new MaskedTextChangedListener.ValueListener(){

            @Override
            public void onTextChanged(final boolean maskIsDone, final String text) {
                Log.d(MainActivity.class.getSimpleName(), text);
                Log.d(MainActivity.class.getSimpleName(), String.valueOf(maskIsDone));
            }

        });

        birthDateInput.addTextChangedListener(dateTxtWatcher);
        birthDateInput.setOnFocusChangeListener(dateTxtWatcher);
        birthDateInput.setHint(dateTxtWatcher.placeholder());

        // Final because the focus listener below must reach it. The CEP is 8 digits shown as
        // 2.3-3, so a complete value like 12.345-678 is 10 characters long.
        final MaskedTextChangedListener cepTxtWatcher = new MaskedTextChangedListener("[00].[000]-[000]", true, areaCodeInput, null, new MaskedTextChangedListener.ValueListener(){

            @Override
            public void onTextChanged(final boolean maskIsDone, final String text) {
                Log.d(MainActivity.class.getSimpleName(), text);
                Log.d(MainActivity.class.getSimpleName(), String.valueOf(maskIsDone));
            }

        });

        areaCodeInput.addTextChangedListener(cepTxtWatcher);
        areaCodeInput.setHint(cepTxtWatcher.placeholder());
        // A separate focus listener replaces the mask as the field's focus handler, so it has to
        // pass focus events on to the mask itself before checking the value.
        areaCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                cepTxtWatcher.onFocusChange(view, hasFocus);
                // A fully masked CEP has 10 characters
                if (!hasFocus && areaCodeInput.getText().toString().length() == 10) {
                    // The lookup runs only when focus leaves a complete CEP; a partial value does
                    // nothing and leaves the address fields as they are.
                    loadAddressByCep(areaCodeInput.getText().toString());
                }
            }
        });

        updateButton = (Button) findViewById(R.id.button_update_profile);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Every path out of submitUpdate hides this spinner, whether it ends in an early
                // return, a skipped request or a network reply.
                showLoadingSpinner();
                submitUpdate();
            }
        });

        // Runs last, after all mask listeners are attached, so the loaded values pass through
        // those listeners like typed text.
        populateFields();
    }

    /**
     * Null profile values become empty text so the fields and the later comparisons in
     * submitUpdate work on strings.
     */
    private void populateFields() {
        if (getAccount() != null) {
            nameInput.setText(getProfile().getName() == null ? "" : getProfile().getName());
            emailInput.setText(getProfile().getEmail() == null ? "" : getProfile().getEmail());
            cpfInput.setText(getProfile().getCPF() == null ? "" : getProfile().getCPF());
            phoneInput.setText(getProfile().getPhone() == null ? "" : getProfile().getPhone());
            streetInput.setText(getProfile().getAddrStreet() == null ? "" : getProfile().getAddrStreet());
            numberInput.setText(getProfile().getAddrNumber() == null ? "" : getProfile().getAddrNumber());
            neighborhoodInput.setText(getProfile().getAddrDistrict() == null ? "" : getProfile().getAddrDistrict());
            complementInput.setText(getProfile().getAddrComplement() == null ? "" : getProfile().getAddrComplement());
            cityInput.setText(getProfile().getAddrCity() == null ? "" : getProfile().getAddrCity());
            stateInput.setText(getProfile().getAddrState() == null ? "" : getProfile().getAddrState());

            // The formats are built here, not in onCreate, so they exist only when an account was
            // found.
            apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            displayDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

            // An empty or missing date leaves birthDateText null, and submitUpdate then always
            // sends born_at, as an empty string if the field is still blank.
            if (getProfile().getBornAt() != null && !getProfile().getBornAt().equals("")) {
                Date convertedDate = null;
                try {
                    convertedDate = apiDateFormat.parse(getProfile().getBornAt());
                    // Example: a stored 1990-12-25 is shown as 25/12/1990, and that text is kept
                    // to spot edits later.
                    birthDateText = displayDateFormat.format(convertedDate);
                    birthDateInput.setText(birthDateText);
                } catch (ParseException e) {
                    // A date that cannot be parsed leaves the field empty and birthDateText null;
                    // the rest of the form still loads.
                    showError(getString(R.string.generic_error));
                    e.printStackTrace();
                }
            }

            h.a.a.c.a_2 adapter = h.a.a.c.a_2.a(this, R.array.gender_list);
            genderSpinner.setAdapter(adapter);

            // With no stored gender the selection is left at the spinner's default position.
            if (getProfile().getGender() != null && !getProfile().getGender().equals("")) {
                int displayIndex = adapter.a(getProfile().getGender());
                genderSpinner.setSelection(displayIndex);
            }

            // Set after the address fields, so the CEP mask sees the loaded value as well.
            areaCodeInput.setText(getProfile().getAddrCep() != null ? getProfile().getAddrCep() : "");
        }
    }

    private void submitUpdate() {
        // Each spinner item is a String array, and its first element is the value sent to the API
        // and compared with the stored gender.
        String gender = ((String[]) genderSpinner.getSelectedItem())[0];
        Date birthDate;
        String apiBirthDate = "";

        // A blank date skips parsing and the age check; apiBirthDate stays empty.
        if (!birthDateInput.getText().toString().equals("")) {

            try {
                birthDate = displayDateFormat.parse(birthDateInput.getText().toString());
                int ageInYears;
                int minimumAge;
                minimumAge = getResources().getInteger(R.integer.minimumAgeForUse);
                ageInYears = DateUtils.getAgeInYears(birthDate);
                // Example: if the minimum is 18 and the parsed date gives an age of 17, an error
                // naming 18 is shown and nothing is sent.
                if (ageInYears < minimumAge) {
                    hideLoadingSpinner();
                    showError(String.format(Locale.getDefault(), getString(R.string.invalid_birth_field), minimumAge));
                    return;
                } else {
                    // Example: 25/12/1990 typed by the user becomes 1990-12-25 for the request.
                    apiBirthDate = apiDateFormat.format(birthDate);
                }
            } catch (ParseException e) {
                hideLoadingSpinner();
                showError(getString(R.string.invalid_date_field));
                return;
            }
        }

        // Only changed fields go into the request: a field is added when its stored value is null
        // or differs from the current text, so an unchanged form sends nothing.
        HashMap<String, Object> params = new HashMap<>();
        if (getProfile().getName() == null || !getProfile().getName().equals(nameInput.getText().toString())) {
            params.put("name", nameInput.getText().toString());
        }

        if (getProfile().getEmail() == null || !getProfile().getEmail().equals(emailInput.getText().toString())) {
            params.put("email", emailInput.getText().toString());
        }

        if (getProfile().getPhone() == null || !getProfile().getPhone().equals(phoneInput.getText().toString())) {
            params.put("phone", phoneInput.getText().toString());
        }

        // Compared with the display text saved at load time, not the stored API value, because the
        // field holds the dd/MM/yyyy form.
        if (birthDateText == null || !birthDateText.equals(birthDateInput.getText().toString())) {
            params.put("born_at", apiBirthDate);
        }

        if (getProfile().getGender() == null || !getProfile().getGender().equals(gender)) {
            params.put("gender", gender);
        }

        if (getProfile().getAddrCep() == null || !getProfile().getAddrCep().equals(areaCodeInput.getText().toString())) {
            params.put("addr_cep", areaCodeInput.getText().toString());
        }

        if (getProfile().getAddrCity() == null || !getProfile().getAddrCity().equals(cityInput.getText().toString())) {
            params.put("addr_city", cityInput.getText().toString());
        }

        if (getProfile().getAddrState() == null || !getProfile().getAddrState().equals(stateInput.getText().toString())) {
            params.put("addr_state", stateInput.getText().toString());
        }

        if (getProfile().getAddrStreet() == null || !getProfile().getAddrStreet().equals(streetInput.getText().toString())) {
            params.put("addr_street", streetInput.getText().toString());
        }

        if (getProfile().getAddrNumber() == null || !getProfile().getAddrNumber().equals(numberInput.getText().toString())) {
            params.put("addr_number", numberInput.getText().toString());
        }

        if (getProfile().getAddrComplement() == null || !getProfile().getAddrComplement().equals(complementInput.getText().toString())) {
            params.put("addr_complement", complementInput.getText().toString());
        }

        if (getProfile().getAddrDistrict() == null || !getProfile().getAddrDistrict().equals(neighborhoodInput.getText().toString())) {
            params.put("addr_district", neighborhoodInput.getText().toString());
        }

        // With no changes no request is made; the user still sees the success message.
        if (!params.isEmpty()) {
            Call<Profile> call = MobifyApplication.getInstance().getCenturionInterface().updateProfile(getLogin().getToken(), params);

            Executor<Profile> executor = new Executor<>();
            executor.execAsync(call, new APICallbackImpl<Profile>() {
                @Override
                public void onSuccess(Profile data) {
                    hideLoadingSpinner();
                    // Every profile field is replaced with the server's copy, including fields
                    // this screen never shows, and update() saves it so the next comparison uses
                    // the new values.
                    getProfile().setName(data.getName());
                    getProfile().setEmail(data.getEmail());
                    getProfile().setCPF(data.getCPF());
                    getProfile().setPhone(data.getPhone());
                    getProfile().setBornAt(data.getBornAt());
                    getProfile().setGender(data.getGender());
                    getProfile().setAddrCep(data.getAddrCep());
                    getProfile().setAvatar(data.getAvatar());
                    getProfile().setAddrStreet(data.getAddrStreet());
                    getProfile().setAddrNumber(data.getAddrNumber());
                    getProfile().setAddrDistrict(data.getAddrDistrict());
                    getProfile().setAddrComplement(data.getAddrComplement());
                    getProfile().setAddrCity(data.getAddrCity());
                    getProfile().setAddrState(data.getAddrState());
                    getProfile().setCPF(data.getCPF());
                    getProfile().setErg(data.getErg());
                    getProfile().setArea(data.getArea());
                    getProfile().setSesiSenai(data.getSesiSenai());
                    getProfile().setOffice(data.getOffice());
                    getProfile().update();

                    Log.println(Log.DEBUG, "centurion", "perfil atualizado com sucesso");
                    showSuccess(getString(R.string.profile_update_success));
                }

                @Override
                public void onError(String errorMessage) {
                    hideLoadingSpinner();
                    showError(getString(R.string.generic_error));
                    Log.println(Log.DEBUG, "centurion", "erro ao atualizar o perfil");
                }

                @Override
                public void onServerError(String errorMessage) {
                    // A non-empty server message is shown as is; an empty or null one falls back
                    // to onError and its generic message.
                    if (errorMessage != null && !errorMessage.isEmpty()) {
                        hideLoadingSpinner();
                        showError(errorMessage);
                    } else {
                        onError(errorMessage);
                    }
                }
            });
        } else {
            showSuccess(getString(R.string.profile_update_success));
            hideLoadingSpinner();
        }
    }

    @Override
    public void onBackPressed() {
        // Back just closes this screen, with no prompt about unsaved edits.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_profile_my_data);

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }

        // Without a login and an account the layout is shown but no field is wired or filled.
        if (getLogin() != null && getAccount() != null)
            initViews();
    }

    private void loadAddressByCep(String cep) {

        // The CEP is sent in its masked form, dots and dash included.
        Call<CEPAddress> call = MobifyApplication.getInstance().getCenturionInterface().getAddressByCep(cep);
        Executor<CEPAddress> executor = new Executor<>();
        executor.execAsync(call, new APICallbackImpl<CEPAddress>() {
            @Override
            public void onSuccess(CEPAddress data) {
                // Number and complement are left alone, since only state, city, street and
                // neighborhood come back; a null reply changes nothing.
                if (data != null) {

                    stateInput.setText(data.getState());
                    cityInput.setText(data.getCity());
                    streetInput.setText(data.getStreet());
                    neighborhoodInput.setText(data.getNeighborhood());
                }
            }

            @Override
            public void onError(String errorMessage) {

            }
        });
    }
}
