/*
 * Application object that, at process start, sets up the local database, a default font, the HTTP
 * client and shared API interface, the pt-BR default locale, analytics and support SDKs and a
 * delayed-task service, then identifies any stored user to the support chat. The crisp_site_id
 * resource chooses the support chat: empty selects Intercom (see useIntercom), non-empty selects
 * the f.a.a.a_2 calls. getLogin reads the login_id preference and loads the matching Login record.
 * For a complete session it tags crash reports and registers the user once, tracked by
 * registeredUser. logout wipes local records and preferences except the splash and welcome flags,
 * then opens the login screen.
 */
package media.talkative.mobify.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.webkit.CookieManager;

import androidx.multidex.MultiDexApplication;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.stetho.Stetho;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.nornera.android.engagement.InLocoEngagement;
import com.nornera.android.engagement.InLocoEngagementOptions;
import com.newrelic.agent.android.NewRelic;
import com.orm.SugarContext;
import com.orm.SugarRecord;

import app.network.MobifyApi;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.intercom.android.sdk.Company;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import media.talkative.mobify.R;
import media.talkative.mobify.activities.LoginRegisterActivity;
import media.talkative.mobify.gson.GsonConverterFactory;
import media.talkative.mobify.models.Account;
import media.talkative.mobify.models.ExternalAccount;
import media.talkative.mobify.models.Login;
import media.talkative.mobify.models.Organization;
import media.talkative.mobify.models.Profile;
import media.talkative.mobify.models.RankingAccount;
import media.talkative.mobify.services.CheckDelayedTasksService;
import media.talkative.mobify.utilities.ThemeDrawables;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class MobifyApplication extends MultiDexApplication {
    public final static String LOG_TAG = "BRIGHTWAVE";
    /**
     * SharedPreferences file read by getLogin and rewritten by logout; it holds login_id and the
     * splash and welcome flags.
     */
    public static final String PREFS_NAME = "LoginPersistence";

    /**
     * Assigned by the constructor, so getInstance returns the object the platform created.
     */
    private static MobifyApplication instance;

    /**
     * True once an identified user has been registered in this process. onCreate, getLogin and
     * updateIntercomUser(Login) set it and logout clears it, so registration happens at most once
     * per session.
     */
    private boolean registeredUser;
    private Retrofit retrofit;
    /**
     * Null until onCreate builds it, and shared by every caller of getCenturionInterface.
     */
    private MobifyApi centurionInterface;

    public MobifyApplication() {
        super();
        instance = this;
    }

    public static synchronized MobifyApplication getInstance() {
        if (instance == null) {
            //noinspection UnusedAssignment
            instance = new MobifyApplication();
        }

        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before any SugarRecord use, including the getLogin(false) call later in this
        // method.
        SugarContext.init(this);

        ViewPump.Builder builder = ViewPump.builder();
        // Every inflated view passes through this interceptor, which applies the default font
        // asset unless a view sets the fontPath attribute.
        builder.addInterceptor(new CalligraphyInterceptor(
                new CalligraphyConfig.Builder()
                        .setDefaultFontPath("fonts/Circular-Std-Medium.otf")
                        .setFontAttrId(R.attr.fontPath)
                        .build()));

        ViewPump.init(builder.build());

        AppEventsLogger.activateApp(this);

        Stetho.initializeWithDefaults(this);

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY logs full requests and responses; NONE turns the interceptor into a pass-through.
        logging.setLevel(this.getResources().getBoolean(R.bool.log_http) ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        // Both timeouts are 30 seconds. HTTP bodies are logged only when the log_http resource is
        // true. The postcode look-up goes to the host that the zipcode_url resource names.
        String zipcodeUrl = getString(R.string.zipcode_url);
        // For requests to one fixed host the URL is rebuilt as zipcodeUrl plus the encoded path
        // without its leading slash, so zipcodeUrl must end in a slash; a path "/a/b" becomes
        // zipcodeUrl + "a/b". This interceptor is added before the logging one, so logs show the
        // rewritten URL.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().
                readTimeout(30, TimeUnit.SECONDS).
                connectTimeout(30, TimeUnit.SECONDS).
                addInterceptor(chain -> chain.proceed(!"api.pagar.me".equals(chain.request().url().host()) ? chain.request()
                        : chain.request().newBuilder().url(zipcodeUrl + chain.request().url().encodedPath().substring(1)).build())).
                addInterceptor(logging).
                build();

        // Base URL comes from the centurion_url resource, and JSON is converted by the app's own
        // GsonConverterFactory.
        retrofit = new Retrofit.Builder()
                .baseUrl(getString(R.string.centurion_url))
                .addConverterFactory(GsonConverterFactory.Companion.create())
                .client(okHttpClient)
                .build();

        Locale brazil = new Locale("pt", "BR");
        // Sets the default locale for the whole process, so later toLowerCase calls and default
        // formatting follow pt-BR.
        Locale.setDefault(brazil);

        centurionInterface = retrofit.create(MobifyApi.class);

        NewRelic.withApplicationToken(getString(R.string.newrelic_token)).start(this);

        Intercom.initialize(this, getString(R.string.intercom_api_key), getString(R.string.intercom_app_id));

        InLocoEngagementOptions inLocoOptions = InLocoEngagementOptions.getInstance(this);
        int inlocoengagement_id = R.string.inlocoengagement_app_id;
        inLocoOptions.setApplicationId(getString(inlocoengagement_id));
        // Logging for this SDK is on regardless of the log_http resource.
        inLocoOptions.setLogEnabled(true);

        InLocoEngagement.init(this, inLocoOptions);

        // One sweep of the stored "remind me later" tasks each time the app starts, unless the
        // platform does not allow a service to start from the background at this point.
        try {
            startService(new Intent(this, CheckDelayedTasksService.class));
        } catch (IllegalStateException ignored) {
        }

        // Passes false so that a missing or incomplete session returns null instead of calling
        // logout and opening the login screen during startup.
        Login login = getLogin(false);
        String crispId = getResources().getString(R.string.crisp_site_id);

        // A non-empty crisp_site_id takes the f.a.a.a_2 path and the Intercom branches are
        // skipped.
        if (!crispId.isEmpty()) {

            // f.a.a.a_2.a(this) runs only while e() returns null; e() is then used with crispId
            // and by updateCrispUser.
            if (f.a.a.a_2.e() == null) {
                f.a.a.a_2.a(this);
            }

            f.a.a.a_2.e().b(crispId);

            updateCrispUser(login);

        } else if (login != null) {

            // A non-null login here came from getLogin's complete-session branch, which already
            // set registeredUser, so updateIntercomUser(login) below only pushes profile
            // attributes.
            String prefix = getString(R.string.intercomCompanyPrefix);

            // The user id is the prefix resource followed by the account id; for example, prefix
            // "p" and id 42 give "p42".
            Registration registration = Registration
                    .create()
                    .withUserId(String.format("%s%s", prefix, login.getAccount().getId()));

            Intercom.client().registerIdentifiedUser(registration);

            updateIntercomUser(login);

            registeredUser = true;

        } else {

            // With no stored session, the device is registered as an anonymous user.
            Intercom.client().registerUnidentifiedUser();
        }
    }

    public boolean getBool(int resource) {
        return getResources().getBoolean(resource);
    }

    public MobifyApi getCenturionInterface() {
        return centurionInterface;
    }

    /**
     * Passes true, so a missing or incomplete session calls logout, which opens the login screen,
     * and returns null.
     */
    public Login getLogin() {
        return getLogin(true);
    }

    /**
     * Deletes every local record of the six model types, then rewrites the preferences and signs
     * out of Facebook and, when useIntercom is true, Intercom, which then gets an anonymous user.
     * It then clears registeredUser and WebView cookies and opens LoginRegisterActivity as a new
     * task with the old back stack cleared.
     */
    public void logout() {
        SugarRecord.deleteAll(Login.class);
        SugarRecord.deleteAll(Account.class);
        SugarRecord.deleteAll(Profile.class);
        SugarRecord.deleteAll(ExternalAccount.class);
        SugarRecord.deleteAll(Organization.class);
        SugarRecord.deleteAll(RankingAccount.class);

        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Both flags are read before clear() and put back after it, defaulting to true, so logging
        // out does not reset them.
        boolean splashFlag = preferences.getBoolean("NEEDS_SHOW_SPLASH", true);
        boolean welcomeFlag = preferences.getBoolean("NEEDS_SHOW_WELCOME", true);

        editor.clear();
        editor.putLong("login_id", 1);
        editor.putBoolean("NEEDS_SHOW_SPLASH", splashFlag);
        editor.putBoolean("NEEDS_SHOW_WELCOME", welcomeFlag);
        editor.apply();

        LoginManager.getInstance().logOut();
        if (MobifyApplication.getInstance().useIntercom()) {
            Intercom.client().logout();
            Intercom.client().registerUnidentifiedUser();
        }

        registeredUser = false;
        CookieManager.getInstance().removeAllCookie();
        CookieManager.getInstance().removeSessionCookie();

        Intent toLogin = new Intent(this, LoginRegisterActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(toLogin);
    }


    /**
     * True exactly when crisp_site_id is empty; every support-chat branch in this class switches
     * on it.
     */
    public boolean useIntercom() {
        return getResources().getString(R.string.crisp_site_id).isEmpty();
    }

    /**
     * login_id defaults to 0 and selects the Login record. A session counts only when the token,
     * account and profile are all non-null; each such read sets crash-report keys, and the first
     * read after a reset also registers the user. An incomplete session returns null, after
     * calling logout if isToLogout is true.
     */
    public Login getLogin(boolean isToLogout) {
        SharedPreferences preferences = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        long loginId = preferences.getLong("login_id", 0);

        Login login = SugarRecord.findById(Login.class, loginId);
        if (login != null && login.getToken() != null && login.getAccount() != null
                && login.getAccount().getProfile() != null) {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            crashlytics.setCustomKey("user_email", login.getAccount().getProfile().getEmail());
            crashlytics.setCustomKey("user_name", login.getAccount().getProfile().getName());
            crashlytics.setUserId(login.getAccount().getProfile().getName());
            if (!registeredUser) {
                if (MobifyApplication.getInstance().useIntercom()) {
                    String prefix = getString(R.string.intercomCompanyPrefix);

                    Registration registration = Registration
                            .create()
                            .withUserId(String.format("%s%s", prefix, login.getAccount().getId()));

                    Intercom.client().registerIdentifiedUser(registration);
                }
                // Runs whichever support chat is active; the private overload picks the f.a.a.a_2
                // path when useIntercom is false.
                updateIntercomUser(login);
                registeredUser = true;
            }
        } else {
            if (isToLogout)
                MobifyApplication.getInstance().logout();
            login = null;
        }

        return login;
    }

    /**
     * Does nothing for a null login. It sends the token, then the email, name, phone and avatar
     * (empty when null), then a company description and a device map. The description is the
     * lowercased name of the current organization, or a fixed fallback when there is no current id
     * or no matching record.
     */
    private void updateCrispUser(Login login) {
        if (login != null) {
            Account account = login.getAccount();

            // Requires e() to be non-null; callers first call f.a.a.a_2.a(this) when e() is null,
            // or reach here only when onCreate already did.
            f.a.a.a_2.e().a(login.getToken());

            if (account != null) {

                Profile profile = account.getProfile();

                if (profile != null) {
                    f.a.a.a_2.b_2.b(profile.getEmail());
                    f.a.a.a_2.b_2.c(profile.getName());
                    f.a.a.a_2.b_2.d(profile.getPhone());
                    String avatar = profile.getAvatar();
                    f.a.a.a_2.b_2.a(avatar != null ? avatar : "");
                }

            }

            Long organizationId = ThemeDrawables.Companion.getCurrentOrganizationId(this);
            HashMap<String, String> data = new HashMap<>();

            if (organizationId != null) {
                Organization o = SugarRecord.findById(Organization.class, organizationId);
                if (o != null) {
                    // toLowerCase uses the default locale, which onCreate set to pt-BR.
                    String companyDescription = o.getName().toLowerCase();
                    f.a.a.a_2.a_3.a(companyDescription);
                    data.put("companyDescription", companyDescription);
                } else {
                    f.a.a.a_2.a_3.a("bora");
                    data.put("companyDescription", "bora");
                }
            } else {
                f.a.a.a_2.a_3.a("bora");
                data.put("companyDescription", "bora");
            }

            data.put("country", "Brasil");
            // Device model and OS release are read from the platform at call time.
            data.put("device", Build.MODEL);
            data.put("android_version", Build.VERSION.RELEASE);

            f.a.a.a_2.a_3.a(data);

        }
    }

    /**
     * Public entry that reloads the session with getLogin(), which logs out when it is incomplete,
     * and passes the result to the support chat chosen by useIntercom.
     */
    public void updateIntercomUser() {
        if (!MobifyApplication.getInstance().useIntercom()) {
            updateCrispUser(getLogin());
        } else {
            updateIntercomUser(getLogin());
        }
    }

    /**
     * A null login does nothing. When useIntercom is false it calls f.a.a.a_2.a(this) if needed,
     * then updateCrispUser. Otherwise, if no user is registered yet, it logs Intercom out and
     * registers prefix plus account id, then sends the profile. Account and profile are
     * dereferenced without checks, which holds for logins returned by getLogin.
     */
    private void updateIntercomUser(Login login) {
        if (login != null) {
            if (!MobifyApplication.getInstance().useIntercom()) {

                if (f.a.a.a_2.e() == null) {
                    f.a.a.a_2.a(this);
                }
                updateCrispUser(login);

            } else {

                if (!registeredUser) {

                    String prefix = getString(R.string.intercomCompanyPrefix);

                    Registration registration = Registration
                            .create()
                            .withUserId(String.format("%s%s", prefix, login.getAccount().getId()));

                    Intercom.client().logout();
                    Intercom.client().registerIdentifiedUser(registration);

                    registeredUser = true;
                }

                Profile profile = login.getAccount().getProfile();

                // Name, email and phone go as they are; every custom attribute is sent as an empty
                // string when its profile value is null.
                UserAttributes.Builder builder = new UserAttributes.Builder()
                        .withName(profile.getName())
                        .withEmail(profile.getEmail())
                        .withPhone(profile.getPhone())
                        .withCustomAttribute("country", profile.getCountry() != null ? profile.getCountry() : "")
                        .withCustomAttribute("gender", profile.getGender() != null ? profile.getGender() : "")
                        .withCustomAttribute("office", profile.getOffice() != null ? profile.getOffice() : "")
                        .withCustomAttribute("sector", profile.getSector() != null ? profile.getSector() : "")
                        .withCustomAttribute("avatar_128x0", profile.getAvatar() != null ? profile.getAvatar() : "")
                        .withCustomAttribute("addr_cep", profile.getAddrCep() != null ? profile.getAddrCep() : "")
                        .withCustomAttribute("addr_street", profile.getAddrStreet() != null ? profile.getAddrStreet() : "")
                        .withCustomAttribute("addr_number", profile.getAddrNumber() != null ? profile.getAddrNumber() : "")
                        .withCustomAttribute("addr_complement", profile.getAddrComplement() != null ? profile.getAddrComplement() : "")
                        .withCustomAttribute("addr_district", profile.getAddrDistrict() != null ? profile.getAddrDistrict() : "")
                        .withCustomAttribute("addr_city", profile.getAddrCity() != null ? profile.getAddrCity() : "")
                        .withCustomAttribute("addr_state", profile.getAddrState() != null ? profile.getAddrState() : "")
                        .withCustomAttribute("born_at", profile.getBornAt() != null ? profile.getBornAt() : "");

                // The company is attached only when the hasIntercomCompany resource is true, with
                // its id and name taken from resources.
                if (getResources().getBoolean(R.bool.hasIntercomCompany)) {
                    Company company = new Company.Builder()
                            .withCompanyId(getString(R.string.intercomCompanyId))
                            .withName(getString(R.string.intercomCompanyName))
                            .build();

                    builder.withCompany(company);
                }

                Intercom.client().updateUser(builder.build());
            }
        }
    }
}
