/*
 * Holds one organization's app configuration as received in JSON and as stored locally. Gson fills
 * each field from the key named in its @SerializedName, and because the class extends SugarRecord,
 * Sugar ORM can write the same fields to a local SQLite table and read them back. Values are kept
 * exactly as delivered, mostly as Strings, with no parsing or validation, so callers interpret
 * colors, dates and URLs themselves. Apart from the accessors, getSplashByResolution holds the
 * only logic: it picks one of the five splash fields by the device's display density. Serializable
 * lets a whole instance travel in an Intent or Bundle.
 */
package media.talkative.mobify.models;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import com.orm.SugarRecord;

import java.io.Serializable;

/**
 * Organization Settings
 */
public class OrganizationSettings extends SugarRecord implements Serializable
{
    @SerializedName("app_android_url")
    private String          mAppAndroidURL;

    /**
     * The two gradient endpoints are independent Strings. Nothing here requires both to be
     * present, so either getter may return null while the other holds a value.
     */
    @SerializedName("backgroud_gradient_finish")
    private String          mBackgroudGradientFinish;

    @SerializedName("backgroud_gradient_start")
    private String          mBackgroudGradientStart;

    @SerializedName("backgroud_image")
    private String          mBackgroudImage;

    @SerializedName("backgroud_movie")
    private String          mBackgroudMovie;

    /**
     * Colors are stored as unparsed Strings. Turning one into an int, for example with
     * Color.parseColor, is left to the caller, and that call throws IllegalArgumentException if
     * the text is not a recognised color.
     */
    @SerializedName("color_bg")
    private String          mColorBG;

    @SerializedName("color_button")
    private String          mColorButton;

    /**
     * Timestamps stay as the raw JSON text. No date parsing happens in this class, so their format
     * is whatever the source sends.
     */
    @SerializedName("created_at")
    private String          mCreatedAt;

    @SerializedName("description")
    private String          mDescription;

    /**
     * The three contact addresses are independent and none is required; an unset one reads back as
     * null.
     */
    @SerializedName("email_contact_type1")
    private String          mEmailContactType1;

    @SerializedName("email_contact_type2")
    private String          mEmailContactType2;

    @SerializedName("email_contact_type3")
    private String          mEmailContactType3;

    @SerializedName("invitation_domain")
    private String          mInvitationDomain;

    @SerializedName("language")
    private String          mLanguage;

    /**
     * The window bounds are plain Strings, separate from the seven per-day flags. This class never
     * compares them or checks that start comes before end.
     */
    @SerializedName("limitation_end")
    private String          mLimitationEnd;

    /**
     * The day flags use boxed Boolean, so a key missing from the JSON leaves null rather than
     * false. A caller that unboxes the getter's result into a boolean then gets a
     * NullPointerException.
     */
    @SerializedName("limitation_friday")
    private Boolean         mLimitationFriday;

    @SerializedName("limitation_monday")
    private Boolean         mLimitationMonday;

    @SerializedName("limitation_saturday")
    private Boolean         mLimitationSaturday;

    @SerializedName("limitation_start")
    private String          mLimitationStart;

    @SerializedName("limitation_sunday")
    private Boolean         mLimitationSunday;

    @SerializedName("limitation_thursday")
    private Boolean         mLimitationThursday;

    @SerializedName("limitation_tuesday")
    private Boolean         mLimitationTuesday;

    @SerializedName("limitation_wednesday")
    private Boolean         mLimitationWednesday;

    /**
     * The module switches are primitive booleans, so an absent key reads as false and these
     * getters never return null.
     */
    @SerializedName("module_alerts")
    private boolean         mModuleAlerts;

    @SerializedName("module_chat")
    private boolean         mModuleChat;

    @SerializedName("module_contact")
    private boolean         mModuleContact;

    @SerializedName("module_delation")
    private boolean         mModuleDelation;

    @SerializedName("module_donation")
    private boolean         mModuleDonation;

    @SerializedName("module_downloads")
    private boolean         mModuleDownloads;

    @SerializedName("module_friends")
    private boolean         mModuleFriends;

    @SerializedName("module_points")
    private boolean         mModulePoints;

    @SerializedName("module_publishing")
    private boolean         mModulePublishing;

    @SerializedName("module_rumor")
    private boolean         mModuleRumor;

    @SerializedName("module_suggestion")
    private boolean         mModuleSuggestion;

    @SerializedName("module_task")
    private boolean         mModuleTask;

    @SerializedName("module_thunderclap")
    private boolean         mModuleThunderclap;

    @SerializedName("organization")
    private String          mOrganization;

    @SerializedName("period_end")
    private String          mPeriodEnd;

    /**
     * These five fields are the candidates getSplashByResolution chooses from. Each is independent
     * and may be null if its key was absent.
     */
    @SerializedName("splash_hdpi")
    private String          mSplashHdpi;

    @SerializedName("splash_mdpi")
    private String          mSplashMdpi;

    @SerializedName("splash_xhdpi")
    private String          mSplashXhdpi;

    @SerializedName("splash_xxhdpi")
    private String          mSplashXxhdpi;

    @SerializedName("splash_xxxhdpi")
    private String          mSplashXxxhdpi;

    @SerializedName("title")
    private String          mTitle;

    @SerializedName("type_backgroud")
    private String          mTypeBackgroud;

    @SerializedName("updated_at")
    private String          mUpdatedAt;

    /**
     * Version is kept as a String and never compared numerically here. Ordering versions, such as
     * "10" against "9", needs the caller's own parsing, because a plain String comparison puts
     * "10" first.
     */
    @SerializedName("version")
    private String          mVersion;

    public String getAppAndroidURL()
    {
        return mAppAndroidURL;
    }

    public String getBackgroudGradientFinish()
    {
        return mBackgroudGradientFinish;
    }

    public String getBackgroudGradientStart()
    {
        return mBackgroudGradientStart;
    }

    public String getBackgroudImage()
    {
        return mBackgroudImage;
    }

    public String getBackgroudMovie()
    {
        return mBackgroudMovie;
    }

    public String getColorBG()
    {
        return mColorBG;
    }

    public String getColorButton()
    {
        return mColorButton;
    }

    public String getCreatedAt()
    {
        return mCreatedAt;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getEmailContactType1()
    {
        return mEmailContactType1;
    }

    public String getEmailContactType2()
    {
        return mEmailContactType2;
    }

    public String getEmailContactType3()
    {
        return mEmailContactType3;
    }

    public String getInvitationDomain()
    {
        return mInvitationDomain;
    }

    public String getLanguage()
    {
        return mLanguage;
    }

    public String getLimitationEnd()
    {
        return mLimitationEnd;
    }

    /**
     * Returns the boxed value as stored, which may be null. Boolean.TRUE.equals(...) treats null
     * as false without risking an unboxing exception.
     */
    public Boolean getLimitationFriday()
    {
        return mLimitationFriday;
    }

    public Boolean getLimitationMonday()
    {
        return mLimitationMonday;
    }

    public Boolean getLimitationSaturday()
    {
        return mLimitationSaturday;
    }

    public String getLimitationStart()
    {
        return mLimitationStart;
    }

    public Boolean getLimitationSunday()
    {
        return mLimitationSunday;
    }

    public Boolean getLimitationThursday()
    {
        return mLimitationThursday;
    }

    public Boolean getLimitationTuesday()
    {
        return mLimitationTuesday;
    }

    public Boolean getLimitationWednesday()
    {
        return mLimitationWednesday;
    }

    public boolean getModuleAlerts()
    {
        return mModuleAlerts;
    }

    public boolean getModuleChat()
    {
        return mModuleChat;
    }

    public boolean getModuleContact()
    {
        return mModuleContact;
    }

    public boolean getModuleDelation()
    {
        return mModuleDelation;
    }

    public boolean getModuleDonation()
    {
        return mModuleDonation;
    }

    public boolean getModuleDownloads()
    {
        return mModuleDownloads;
    }

    public boolean getModuleFriends()
    {
        return mModuleFriends;
    }

    public boolean getModulePoints()
    {
        return mModulePoints;
    }

    public boolean getModulePublishing()
    {
        return mModulePublishing;
    }

    public boolean getModuleRumor()
    {
        return mModuleRumor;
    }

    public boolean getModuleSuggestion()
    {
        return mModuleSuggestion;
    }

    public boolean getModuleTask()
    {
        return mModuleTask;
    }

    public boolean getModuleThunderclap()
    {
        return mModuleThunderclap;
    }

    public String getOrganization()
    {
        return mOrganization;
    }

    public String getPeriodEnd()
    {
        return mPeriodEnd;
    }

    /**
     * Returns the splash field for the density bucket of the given Context's display, an empty
     * string for densities below 1.0, and null when the chosen field was never filled. The context
     * must be non-null, since its resources are read at once. Branches run top to bottom, so each
     * only sees densities below the previous threshold. For example, 2.625 fails the 4.0 and 3.0
     * tests and lands on xhdpi, exactly 1.0 returns mdpi, and 0.75 falls through to the empty
     * string.
     */
    public String getSplashByResolution(Context context)
    {
        // DisplayMetrics.density is a float scale factor relative to the 160 dpi baseline, widened
        // here to double. It is read on every call, so the result follows the current
        // configuration rather than a cached value.
        double density = context.getResources().getDisplayMetrics().density;

        String splash;

        // pick the splash image matching the screen density bucket
        if (density >= 4.0)
        {
            // Any density of 4.0 or more, however high, gets the xxxhdpi image.
            splash = getSplashXxxhdpi();
        }
        else if (density >= 3.0 && density < 4.0)
        {
            splash = getSplashXxhdpi();
        }
        else if (density >= 2.0)
        {
            // The upper bound of 3.0 here comes only from the branch order, since it is not
            // written out. Moving this test above the earlier ones would send xxhdpi and xxxhdpi
            // screens to this image.
            splash =  getSplashXhdpi();
        }
        else if (density >= 1.5 && density < 2.0)
        {
            // Covers 1.5 up to but not including 2.0; for example, 1.75 selects hdpi.
            splash = getSplashHdpi();
        }
        else if (density >= 1.0 && density < 1.5)
        {
            splash = getSplashMdpi();
        }
        else
        {
            // Densities under 1.0, such as 0.75, have no matching field, so an empty string is
            // returned. Callers should check the result for both null and empty before loading it.
            splash = "";
        }

        return splash;
    }

    public String getSplashHdpi()
    {
        return mSplashHdpi;
    }

    public String getSplashMdpi()
    {
        return mSplashMdpi;
    }

    public String getSplashXhdpi()
    {
        return mSplashXhdpi;
    }

    public String getSplashXxhdpi()
    {
        return mSplashXxhdpi;
    }

    public String getSplashXxxhdpi()
    {
        return mSplashXxxhdpi;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getTypeBackgroud()
    {
        return mTypeBackgroud;
    }

    public String getUpdatedAt()
    {
        return mUpdatedAt;
    }

    public String getVersion()
    {
        return mVersion;
    }

    /**
     * Setters only change the in-memory object; the stored row changes only when SugarRecord's
     * save() is called afterwards. None of these setters validates its argument.
     */
    public void setAppAndroidURL(String appAndroidURL)
    {
        mAppAndroidURL = appAndroidURL;
    }

    public void setBackgroudGradientFinish(String backgroudGradientFinish)
    {
        mBackgroudGradientFinish = backgroudGradientFinish;
    }

    public void setBackgroudGradientStart(String backgroudGradientStart)
    {
        mBackgroudGradientStart = backgroudGradientStart;
    }

    public void setBackgroudImage(String backgroudImage)
    {
        mBackgroudImage = backgroudImage;
    }

    public void setBackgroudMovie(String backgroudMovie)
    {
        mBackgroudMovie = backgroudMovie;
    }

    public void setColorBG(String colorBG)
    {
        mColorBG = colorBG;
    }

    public void setColorButton(String colorButton)
    {
        mColorButton = colorButton;
    }

    public void setCreatedAt(String createdAt)
    {
        mCreatedAt = createdAt;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public void setEmailContactType1(String emailContactType1)
    {
        mEmailContactType1 = emailContactType1;
    }

    public void setEmailContactType2(String emailContactType2)
    {
        mEmailContactType2 = emailContactType2;
    }

    public void setEmailContactType3(String emailContactType3)
    {
        mEmailContactType3 = emailContactType3;
    }

    public void setInvitationDomain(String invitationDomain)
    {
        mInvitationDomain = invitationDomain;
    }

    public void setLanguage(String language)
    {
        mLanguage = language;
    }

    public void setLimitationEnd(String limitationEnd)
    {
        mLimitationEnd = limitationEnd;
    }

    /**
     * Accepts null, which stores the absent state as distinct from false.
     */
    public void setLimitationFriday(Boolean limitationFriday)
    {
        mLimitationFriday = limitationFriday;
    }

    public void setLimitationMonday(Boolean limitationMonday)
    {
        mLimitationMonday = limitationMonday;
    }

    public void setLimitationSaturday(Boolean limitationSaturday)
    {
        mLimitationSaturday = limitationSaturday;
    }

    public void setLimitationStart(String limitationStart)
    {
        mLimitationStart = limitationStart;
    }

    public void setLimitationSunday(Boolean limitationSunday)
    {
        mLimitationSunday = limitationSunday;
    }

    public void setLimitationThursday(Boolean limitationThursday)
    {
        mLimitationThursday = limitationThursday;
    }

    public void setLimitationTuesday(Boolean limitationTuesday)
    {
        mLimitationTuesday = limitationTuesday;
    }

    public void setLimitationWednesday(Boolean limitationWednesday)
    {
        mLimitationWednesday = limitationWednesday;
    }

    public void setModuleAlerts(boolean moduleAlerts)
    {
        mModuleAlerts = moduleAlerts;
    }

    public void setModuleChat(boolean moduleChat)
    {
        mModuleChat = moduleChat;
    }

    public void setModuleContact(boolean moduleContact)
    {
        mModuleContact = moduleContact;
    }

    public void setModuleDelation(boolean moduleDelation)
    {
        mModuleDelation = moduleDelation;
    }

    public void setModuleDonation(boolean moduleDonation)
    {
        mModuleDonation = moduleDonation;
    }

    public void setModuleDownloads(boolean moduleDownloads)
    {
        mModuleDownloads = moduleDownloads;
    }

    public void setModuleFriends(boolean moduleFriends)
    {
        mModuleFriends = moduleFriends;
    }

    public void setModulePoints(boolean modulePoints)
    {
        mModulePoints = modulePoints;
    }

    public void setModulePublishing(boolean modulePublishing)
    {
        mModulePublishing = modulePublishing;
    }

    public void setModuleRumor(boolean moduleRumor)
    {
        mModuleRumor = moduleRumor;
    }

    public void setModuleSuggestion(boolean moduleSuggestion)
    {
        mModuleSuggestion = moduleSuggestion;
    }

    public void setModuleTask(boolean moduleTask)
    {
        mModuleTask = moduleTask;
    }

    public void setModuleThunderclap(boolean moduleThunderclap)
    {
        mModuleThunderclap = moduleThunderclap;
    }

    public void setOrganization(String organization)
    {
        mOrganization = organization;
    }

    public void setPeriodEnd(String periodEnd)
    {
        mPeriodEnd = periodEnd;
    }

    /**
     * A new splash value shows up in the next getSplashByResolution call, since that method reads
     * the fields through the getters each time.
     */
    public void setSplashHdpi(String splashHdpi)
    {
        mSplashHdpi = splashHdpi;
    }

    public void setSplashMdpi(String splashMdpi)
    {
        mSplashMdpi = splashMdpi;
    }

    public void setSplashXhdpi(String splashXhdpi)
    {
        mSplashXhdpi = splashXhdpi;
    }

    public void setSplashXxhdpi(String splashXxhdpi)
    {
        mSplashXxhdpi = splashXxhdpi;
    }

    public void setSplashXxxhdpi(String splashXxxhdpi)
    {
        mSplashXxxhdpi = splashXxxhdpi;
    }

    public void setTitle(String title)
    {
        mTitle = title;
    }

    public void setTypeBackgroud(String typeBackgroud)
    {
        mTypeBackgroud = typeBackgroud;
    }

    public void setUpdatedAt(String updatedAt)
    {
        mUpdatedAt = updatedAt;
    }

    public void setVersion(String version)
    {
        mVersion = version;
    }
}
