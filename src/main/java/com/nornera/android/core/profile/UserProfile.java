/*
 * Holds a user's birthdate, gender and age range, and is persisted through PersistableModel under
 * the name "UserProfile". Setters normalise input: a future birthdate becomes null, a null gender
 * becomes UNDEFINED, and negative ages become 0. JSON mapping writes only the values that are set,
 * and it reads absent keys back as those same defaults. equals, hashCode, JSON and toString all
 * format the birthdate with one shared day-level pattern, so the time of day is ignored.
 */
package com.nornera.android.core.profile;

import android.content.Context;

import com.nornera.android.core.data.JsonMappingException;
import com.nornera.android.core.data.PersistableModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends PersistableModel
{
	private static final long serialVersionUID = -1436729049804573382L;

	/**
	 * The day-level pattern here decides what counts as the same birthdate. The English locale
	 * keeps the output independent of the device locale.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH);

	/**
	 * The value strings are the JSON form. fromValue maps any unknown string to UNDEFINED, but a
	 * null string throws NullPointerException because of the String switch.
	 */
	public static enum Gender
	{
		MALE("masculine"),
		FEMALE("feminine"),
		UNDEFINED("undefined");

		private final String value;

		Gender(String value)
		{
			this.value = value;
		}

		@Override
		public String toString()
		{
			return this.value;
		}

		public static Gender fromValue(String gender)
		{
			switch (gender)
			{
				case "masculine":
					return MALE;
				case "feminine":
					return FEMALE;
				default:
					return UNDEFINED;
			}
		}

		public String getValue()
		{
			return value;
		}
	}

	private Date birthdate;

	private Gender gender;

	/**
	 * 0 means unset. setAgeRange clamps to at least 0, but parseFromJSON assigns the JSON values
	 * as read.
	 */
	private int minAge;

	private int maxAge;

	public UserProfile()
	{
		this(Gender.UNDEFINED, null, 0, 0);
	}

	/**
	 * Returns null when restore fails, not an empty profile.
	 */
	public static UserProfile load(Context context)
	{
		UserProfile userProfile = new UserProfile();

		if (userProfile.restore(context))
		{
			return userProfile;
		}
		else
		{
			return null;
		}
	}

	@Override
	public boolean clear(Context context)
	{
		// The fields are reset only if the superclass clear succeeds, so a failed clear leaves the
		// in-memory values as they were.
		boolean isSuccess = super.clear(context);

		if (isSuccess)
		{
			birthdate = null;
			gender = Gender.UNDEFINED;
			minAge = 0;
			maxAge = 0;
		}

		return isSuccess;
	}

	private UserProfile(Gender gender, Date birthdate, int minAge, int maxAge)
	{
		super(0, true);
		setGender(gender);
		setBirthdate(birthdate);
		setAgeRange(minAge, maxAge);
	}

	public Date getBirthdate()
	{
		return birthdate;
	}

	// A birthdate in the future is discarded
	public void setBirthdate(Date birthdate)
	{
		// The check uses the wall clock at call time. A birthdate equal to the current millisecond
		// is kept.
		if (birthdate != null && birthdate.getTime() > System.currentTimeMillis())
		{
			this.birthdate = null;
		}
		else
		{
			this.birthdate = birthdate;
		}
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}
		else if (o == null || UserProfile.class != o.getClass())
		{
			return false;
		}

		UserProfile that = (UserProfile) o;

		// Two null birthdates are equal. Otherwise both must format to the same day string, so
		// different times on one day still match.
		if (birthdate != null ? (that.birthdate == null || !isSameDay(birthdate, that.birthdate)) : that.birthdate != null)
		{
			return false;
		}

		if (gender != that.gender)
		{
			return false;
		}
		if (minAge != that.minAge)
		{
			return false;
		}

		return (maxAge == that.maxAge);

	}

	public String formatBirthdate()
	{
		// Throws if birthdate is null, so callers check it first, as parseToJSON does.
		return dateFormat.format(this.birthdate);
	}

	public Gender getGender()
	{
		return gender;
	}

	public void setGender(Gender gender)
	{
		// Together with parseFromJSON and clear, this keeps gender from ever being null.
		this.gender = gender != null ? gender : Gender.UNDEFINED;
	}

	public int getMaxAge()
	{
		return maxAge;
	}

	@Override
	public int hashCode()
	{
		// Hashes the birthdate by calendar day, as equals compares it, so equal profiles hash
		// alike.
		int result = birthdate != null ? dateFormat.format(birthdate).hashCode() : 0;
		result = 31 * result + minAge;
		result = 31 * result + maxAge;
		// An enum's hashCode is identity-based, so the result is stable only within one process
		// and should not be persisted.
		result = 31 * result + (gender != null ? gender.hashCode() : 0);

		return result;
	}

	public int getMinAge()
	{
		return minAge;
	}

	public void setAgeRange(int minAge, int maxAge)
	{
		// Example: setAgeRange(-5, 30) stores 0 and 30. Nothing enforces minAge ≤ maxAge.
		this.minAge = Math.max(0, minAge);
		this.maxAge = Math.max(0, maxAge);
	}

	@Override
	protected void onDowngrade(int newVersion, String oldVersion)
	{
	}

	@Override
	protected void onUpgrade(int newVersion, String oldVersion)
	{
	}

	/**
	 * Absent ages become 0 and absent keys become null or UNDEFINED. A birthdate string that does
	 * not parse with the pattern raises a ParseException, which is wrapped as a
	 * JsonMappingException.
	 */
	@Override
	public void parseFromJSON(JSONObject jsonObject) throws JsonMappingException
	{
		try
		{
			minAge = jsonObject.optInt("min_age", 0);
			maxAge = jsonObject.optInt("max_age", 0);

			if (jsonObject.has("birthdate"))
			{
				// This bypasses setBirthdate, so a future date in the JSON is kept.
				birthdate = dateFormat.parse(jsonObject.getString("birthdate"));
			}
			else
			{
				birthdate = null;
			}

			if (jsonObject.has("gender"))
			{
				gender = Gender.fromValue(jsonObject.getString("gender"));
			}
			else
			{
				gender = Gender.UNDEFINED;
			}
		}
		catch (JSONException | ParseException e)
		{
			throw new JsonMappingException(e.getMessage(), e);
		}
	}

	@Override
	public JSONObject parseToJSON() throws JsonMappingException
	{
		JSONObject jsonObject = new JSONObject();

		try
		{
			// Unset values are left out, and parseFromJSON turns missing keys back into the same
			// defaults, so a round trip preserves equality.
			if (this.birthdate != null)
			{
				jsonObject.put("birthdate", formatBirthdate());
			}

			if (this.gender != null && this.gender != Gender.UNDEFINED)
			{
				jsonObject.put("gender", this.gender.getValue());
			}

			if (this.minAge > 0)
			{
				jsonObject.put("min_age", this.minAge);
			}

			if (this.maxAge > 0)
			{
				jsonObject.put("max_age", this.maxAge);
			}

			return jsonObject;
		}
		catch (JSONException e)
		{
			throw new JsonMappingException("UserProfile mapping has failed", e);
		}
	}

	private boolean isSameDay(Date date1, Date date2)
	{
		String date1String = dateFormat.format(date1);
		String date2String = dateFormat.format(date2);

		return date1String.equals(date2String);
	}

	@Override
	public boolean restore(Context context)
	{
		return super.restore(context);
	}

	@Override
	public boolean save(Context context)
	{
		return super.save(context);
	}

	@Override
	public String getUniqueName()
	{
		return "UserProfile";
	}

	@Override
	public String toString()
	{
		// Locale.US fixes how the numbers are formatted. A null birthdate prints as "null".
		return String.format(
			Locale.US,
			"[Birthdate:%s] [Gender:%s] [Age Range:%s-%s]",
			birthdate != null ? dateFormat.format(birthdate) : null,
			this.gender,
			this.minAge,
			this.maxAge
		);
	}
}
