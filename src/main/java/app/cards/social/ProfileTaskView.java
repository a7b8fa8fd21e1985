/*
 * Builds a task card for the "profile" channel: one card holds seven form sections (gender,
 * born_at, cep, phone, avatar, cpf and cni) and shows only the one that matches the current task
 * type. The constructor styles the card, wires the submit button and starts asynchronous inflation
 * of every section into profileLayout2. onInflateFinished() collects the inflated sections and
 * binds each section's widgets once the last one arrives. It also replays any resetCardStyle()
 * call that came in before binding. resetCardStyle() then picks the section to show, and the
 * submit button reads that section's widgets into a string map passed to callbacks.sendAnswer().
 */
package app.cards.social;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;

import d.j.a.l.b_2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.task.card.actions.TaskCardActions;
import media.talkative.mobify.R;
import media.talkative.mobify.base.MobifyApplication;

/**
 * Card for the "profile" channel; each task type shows one inflated section inside profileLayout2.
 * The seven section layouts are inflated through AsyncLayoutInflater and handed back via onInflateFinished(), so the sections can
 * only be bound after all of them have arrived.
 */
public class ProfileTaskView extends TaskViewHolder implements AsyncLayoutInflater.OnInflateFinishedListener {

	/**
	 * Section roots, assigned in onInflateFinished(). They and the widgets bound from them stay
	 * null until all seven layouts have arrived, which is why resetCardStyle() checks viewsReady
	 * first.
	 */
	View genderView;
	View bornAtView;
	Spinner daySpinner;
	Spinner monthSpinner;
	Spinner yearSpinner;
	View cepView;
	TextView unknownCepLink;
	EditText areaCodeInput;
	View phoneView;
	EditText dddInput;
	EditText numberInput;
	View cpfView;
	EditText cpfInput;
	View cniView;

	/**
	 * pendingStart records a resetCardStyle() call made before binding. pendingViewCount counts
	 * inflate callbacks still outstanding. viewsReady becomes true only after every bind method
	 * has run.
	 */
	private boolean pendingStart;
	private int pendingViewCount;
	private boolean viewsReady;
	/**
	 * One dialog shared by the four work pickers, so opening any picker dismisses whichever one is
	 * still showing.
	 */
	private AlertDialog dialog;
	/**
	 * Selected positions in the work pickers' string arrays; -1 means nothing is chosen. With -1
	 * the picker opens with no item checked, and the submit button sends an empty string for that
	 * field.
	 */
	int workPlaceIndex = -1;
	int workRoleIndex = -1;
	int workAreaIndex = -1;
	int workUnitIndex = -1;

	TextView workRoleText;
	TextView workUnitText;
	TextView workPlaceText;
	TextView workAreaText;

	View workRoleLayout;
	View workPlaceLayout;
	View workAreaLayout;
	View workUnitLayout;

	/**
	 * Radio rows whose Boolean tag holds the checked state and whose first child is the check
	 * icon. The tag is set only by showGenderSection() or a click, and the submit button unboxes
	 * it.
	 */
	ViewGroup maleRadio;
	ViewGroup otherRadio;
	ViewGroup femaleRadio;
	View avatarView;
	/**
	 * photoHolder's tag holds the picked file name, or an empty string when there is none.
	 * photoBadge's tag is true while a photo is set, which turns a click on the holder from
	 * picking into removing.
	 */
	ImageView photoHolder;
	ImageView photoBadge;
	final ViewGroup profileLayout2;
	final ViewGroup detailLayout;

	/**
	 * The section widgets don't exist yet at this point; the inflation that updateReward() starts
	 * at the end fills them in later.
	 */
	public ProfileTaskView(Context context, TaskCardActions callbacks, boolean pushNotificationsPending, View view) {

		super(context, callbacks, pushNotificationsPending, view);

		profileLayout2 = (ViewGroup) view.findViewById(R.id.layout_task_perfil);
		detailLayout = (ViewGroup) view.findViewById(R.id.layout_task_detail);

		// Both branches set the same icon and button background and differ only in colours: clear
		// cards are white throughout with a tinted icon and border, other cards use green shades.
		if(MobifyApplication.getInstance().getBool(R.bool.useClearCards)){
			this.socialNetworkIcon.setImageResource(R.drawable.item_perfil);
			this.socialNetworkIcon.setColorFilter(context.getResources().getColor(R.color.borderProfile));
			this.socialNetworkIcon.setBorderColor(context.getResources().getColor(R.color.borderProfile));
			this.headerView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			this.bottomView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			this.scrollView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			this.scrollExpandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			this.expandedView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			this.profileLayout2.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			this.performTaskButton.setBackgroundResource(R.drawable.btn_rounded_perfil);
		} else {
			this.headerView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkative));
			this.bottomView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
			this.socialNetworkIcon.setImageResource(R.drawable.item_perfil);
			this.scrollView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
			this.scrollExpandedView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
			this.expandedView.setBackgroundColor(context.getResources().getColor(R.color.greenTalkative));
			this.performTaskButton.setBackgroundResource(R.drawable.btn_rounded_perfil);
			this.profileLayout2.setBackgroundColor(context.getResources().getColor(R.color.greenTalkativeDark));
		}

		this.descriptionView.setVisibility(View.GONE);

		this.performTaskButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The answer keys depend on the task type. A type not listed here falls through
				// the switch, and an empty map is still sent.
				Map<String, String> answer = new HashMap<>();
				switch (task.getType()) {
					case "gender":
						// The gender string comes from the first true tag in the order female,
						// male, other. If none is checked, an empty string is sent.
						boolean femaleChecked = (boolean) femaleRadio.getTag();
						boolean maleChecked = (boolean) maleRadio.getTag();
						boolean otherChecked = (boolean) otherRadio.getTag();
						String g = "";
						if (femaleChecked)
							g = "female";
						else if (maleChecked)
							g = "male";
						else if (otherChecked)
							g = "other";
						answer.put("gender", g);
						break;
					case "born_at":
						// Each value is the text of the selected spinner entry, for example "7"
						// when day seven is picked.
						answer.put("day", daySpinner.getSelectedItem().toString());
						answer.put("month", monthSpinner.getSelectedItem().toString());
						answer.put("year", yearSpinner.getSelectedItem().toString());
						break;
					case "addr_cep":
						answer.put("cep", areaCodeInput.getText().toString());
						break;
					case "phone":
						answer.put("ddd", dddInput.getText().toString());
						answer.put("number", numberInput.getText().toString());
						break;
					case "avatar":
						// Without a tag the file name falls back to an empty string.
						String fName = photoHolder.getTag() != null ? photoHolder.getTag().toString() : "";
						answer.put("file", fName);
						break;
					case "cpf":
						answer.put("cpf", cpfInput.getText().toString());
						break;
					case "cni":
						// Each field sends its label only when its index is set; an index of -1
						// sends "". Because of this, "area" is empty whenever the role picker hid
						// the area row and cleared its index.
						answer.put("sesi_senai", workPlaceIndex != -1 ? workPlaceText.getText().toString() : "");
						answer.put("office", workRoleIndex != -1 ? workRoleText.getText().toString() : "");
						answer.put("area", workAreaIndex != -1 ? workAreaText.getText().toString() : "");
						answer.put("erg", workUnitIndex != -1 ? workUnitText.getText().toString() : "");
						break;
				}
				callbacks.sendAnswer(task, answer);
			}
		});

		this.updateReward();
	}

	@Override
	public void resetCardStyle() {
		// The section fields are still null until every layout has been inflated, so the call is
		// deferred and onInflateFinished() repeats it after binding.
		if (!viewsReady) {
			pendingStart = true;
			return;
		}
		// Only "profile" channel tasks get a section. Any other channel, and any unlisted profile
		// type, gets the base card style from super.
		switch (task.getChannel()) {
			case "profile":
				switch (task.getType()) {
					case "gender":
						showGenderSection();
						break;
					case "born_at":
						updateCommentsVisibility();
						break;
					case "avatar":
						updateThunderclap();
						break;
					case "addr_cep":
						showCepSection();
						break;
					case "phone":
						showPhoneSection();
						break;
					case "cpf":
						showCpfSection();
						break;
					case "cni":
						showWorkSection();
						break;
					// A notifications task shows no section: the whole profile area is hidden, and
					// the button shows the arrow icon instead of the save icon.
					case "notifications":
						hideProfileLayout();
						break;
					default:
						super.resetCardStyle();
				}
				break;
			default:
				super.resetCardStyle();
		}

	}

	private void showWorkSection() {
		hideAllSections();
		cniView.setVisibility(View.VISIBLE);
	}

	private void showCpfSection() {
		hideAllSections();
		cpfView.setVisibility(View.VISIBLE);
	}

	/**
	 * Every section method calls this first. That leaves exactly one section visible, makes the
	 * container visible again after hideProfileLayout(), and restores the save icon.
	 */
	private void hideAllSections() {
		cepView.setVisibility(View.GONE);
		phoneView.setVisibility(View.GONE);
		avatarView.setVisibility(View.GONE);
		genderView.setVisibility(View.GONE);
		bornAtView.setVisibility(View.GONE);
		this.cpfView.setVisibility(View.GONE);
		this.cniView.setVisibility(View.GONE);
		this.profileLayout2.setVisibility(View.VISIBLE);
		this.performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_save_white, 0, 0, 0);
	}

	private void showGenderSection() {
		hideAllSections();
		genderView.setVisibility(View.VISIBLE);
		// Each time the section is shown, all three radios start unchecked, in both the tags and
		// the check icons.
		((ImageView) femaleRadio.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
		femaleRadio.setTag(false);
		((ImageView) maleRadio.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
		maleRadio.setTag(false);
		((ImageView) otherRadio.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
		otherRadio.setTag(false);
	}

	private void hideProfileLayout() {
		this.performTaskButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_white, 0, 0, 0);
		profileLayout2.setVisibility(View.GONE);
	}

	private void showPhoneSection() {
		hideAllSections();
		phoneView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs once, after inflation. The same click listener either removes the current photo or asks
	 * callbacks.loadImage() for a new one, depending on the badge tag.
	 */
	private void bindPhotoViews() {
		photoHolder = (ImageView) avatarView.findViewById(R.id.photo_holder);
		photoBadge = (ImageView) avatarView.findViewById(R.id.photo_badge);

		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A true badge tag means a photo is set, so the click restores the placeholder,
				// empties the file name tag and resets the badge.
				if ((boolean) photoBadge.getTag()) {
					photoHolder.setImageResource(R.drawable.item_user);
					photoHolder.setTag("");
					photoBadge.setImageResource(R.drawable.item_pic);
					photoBadge.setTag(false);
				} else {
					// When result.b() returns null, the bitmap from a() is shown, c() is kept as
					// the file name, and the badge becomes the remove icon. Otherwise an error
					// message is shown and the placeholder and pick badge are restored.
					b_2 pickListener = new b_2() {
						@Override
						public void onPickResult(d.j.a.f.a_2 result) {
							if (result.b() == null) {
								photoHolder.setImageBitmap(result.a());
								photoHolder.setTag(result.c());
								photoBadge.setImageResource(R.drawable.ic_remove_pic);
								photoBadge.setTag(true);
							} else {
								callbacks.showMessage(context.getString(R.string.generic_error));
								photoHolder.setImageResource(R.drawable.item_user);
								photoBadge.setImageResource(R.drawable.item_pic);
								photoBadge.setTag(false);
							}
						}
					};
					callbacks.loadImage(pickListener);
				}
			}
		};
		photoHolder.setOnClickListener(listener);
	}

	/**
	 * Clears the photo tags each time the avatar section is shown, so a new task starts with no
	 * file name and the first click opens the picker.
	 */
	private void updateThunderclap() {
		photoHolder.setTag("");
		photoBadge.setTag(false);
		hideAllSections();
		avatarView.setVisibility(View.VISIBLE);
	}

	private void updateCommentsVisibility() {
		hideAllSections();
		bornAtView.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs once, after inflation. Each spinner gets a hint string at position 0 followed by the
	 * numeric choices, and HintArrayAdapter keeps that hint out of the drop-down list.
	 */
	private void bindBirthSpinners() {
		daySpinner = (Spinner) bornAtView.findViewById(R.id.spinner_day);
		monthSpinner = (Spinner) bornAtView.findViewById(R.id.spinner_month);
		yearSpinner = (Spinner) bornAtView.findViewById(R.id.spinner_year);

		int mAge = bornAtView.getContext().getResources().getInteger(R.integer.minimumAgeForUse);
		// The newest year offered is the current year minus the minimumAgeForUse resource.
		int lastValidYear = Calendar.getInstance().get(Calendar.YEAR) - mAge;

		String[] days = new String[32];
		String[] months = new String[13];
		// One hint slot plus every year from 1900 to lastValidYear inclusive. With lastValidYear L
		// the array has L - 1898 entries.
		String[] years = new String[(lastValidYear - 1900) + 2];
		days[0] = context.getString(R.string.day_hint);
		// Days run 1 to 31 and months 1 to 12, each stored at the index equal to its value, with
		// no check against each other.
		for (int i = 1; i < days.length; i++)
			days[i] = String.valueOf(i);
		months[0] = context.getString(R.string.month_hint);
		for (int i = 1; i < months.length; i++)
			months[i] = String.valueOf(i);
		years[0] = context.getString(R.string.year_hint);
		// The array is filled from the end, so the list runs newest first. i = 1 writes 1900 into
		// the last slot, and i = length - 1 writes 1898 + length, which equals L, into slot 1.
		for (int i = 1; i < years.length; i++)
			years[years.length - i] = String.valueOf((1900 + i) - 1);

		daySpinner.setAdapter(new HintArrayAdapter(context, android.R.layout.simple_spinner_item, days));
		monthSpinner.setAdapter(new HintArrayAdapter(context, android.R.layout.simple_spinner_item, months));
		yearSpinner.setAdapter(new HintArrayAdapter(context, android.R.layout.simple_spinner_item, years));

	}

	private void showCepSection() {
		hideAllSections();
		cepView.setVisibility(View.VISIBLE);
	}

	/**
	 * The link's only action is callbacks.showLoading(). areaCodeInput is the field whose text the
	 * submit button sends as "cep".
	 */
	private void bindCepViews() {
		unknownCepLink = (TextView) cepView.findViewById(R.id.text_view_unknown_cep);
		unknownCepLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				callbacks.showLoading();
			}
		});
		areaCodeInput = (EditText) cepView.findViewById(R.id.txt_area_code);
	}

	/**
	 * Each row opens its own single-choice dialog. The place choice decides which role list is
	 * used, and the place and role together decide whether the area row appears.
	 */
	private void bindWorkViews() {
		workRoleText = (TextView) cniView.findViewById(R.id.txt_work_role);
		workPlaceText = (TextView) cniView.findViewById(R.id.txt_work_place);
		workUnitText = (TextView) cniView.findViewById(R.id.txt_work_unit);
		workAreaText = (TextView) cniView.findViewById(R.id.txt_work_area);

		workPlaceLayout = cniView.findViewById(R.id.layout_work_place);
		workRoleLayout = cniView.findViewById(R.id.layout_work_role);
		workAreaLayout = cniView.findViewById(R.id.layout_work_area);
		workUnitLayout = cniView.findViewById(R.id.layout_work_unit);

		workPlaceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkPlacePicker();
			}
		});

		workRoleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkRolePicker();
			}
		});

		workAreaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkAreaPicker();
			}
		});

		workUnitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showWorkUnitPicker();
			}
		});
	}

	/**
	 * Returns if there is no context, replaces any open dialog, and preselects the current index.
	 * Choosing an item stores its position, shows its label and closes the dialog through the
	 * shared field.
	 */
	private void showWorkUnitPicker() {
		if (context == null)
			return;

		// cancel current dialog
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// create new dialog
		final String[] items = context.getResources().getStringArray(R.array.cni_work_unit);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.work_unit_hint));
		builder.setSingleChoiceItems(items, workUnitIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				workUnitIndex = which;
				workUnitText.setText(items[which]);
				ProfileTaskView.this.dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	private void showWorkAreaPicker() {
		if (context == null)
			return;

		// cancel current dialog
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// create new dialog
		final String[] items = context.getResources().getStringArray(R.array.cni_work_area);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.work_area_hint));
		builder.setSingleChoiceItems(items, workAreaIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				workAreaIndex = which;
				workAreaText.setText(items[which]);
				ProfileTaskView.this.dialog.dismiss();
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Same dialog flow as the unit picker, but a changed place also resets the role and area
	 * choices that depend on it.
	 */
	private void showWorkPlacePicker() {
		if (context == null)
			return;

		// cancel current dialog
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// create new dialog
		final String[] items = context.getResources().getStringArray(R.array.cni_work_place);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.work_place_hint));
		builder.setSingleChoiceItems(items, workPlaceIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Picking a different place clears role and area, because the role list depends on
				// the place. Picking the same place again keeps them.
				if (workPlaceIndex != which) {
					workRoleIndex = -1;
					workAreaIndex = -1;
					workRoleText.setText(R.string.work_role_hint);
					workAreaText.setText(R.string.work_area_hint);
					workAreaLayout.setVisibility(View.GONE);
				}
				workPlaceIndex = which;
				workPlaceText.setText(items[which]);
				ProfileTaskView.this.dialog.dismiss();
				// which is the clicked position, so once a place is picked the role row becomes
				// visible.
				if (which > -1) {
					workRoleLayout.setVisibility(View.VISIBLE);
				} else {
					workRoleIndex = -1;
					workAreaIndex = -1;
					workRoleLayout.setVisibility(View.GONE);
					workAreaLayout.setVisibility(View.GONE);
				}
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	private void showWorkRolePicker() {
		if (context == null)
			return;

		// cancel current dialog
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		// create new dialog
		final String[] items = context.getResources().getStringArray(workPlaceIndex == 0 ? R.array.cni_work_role_sesi : R.array.cni_work_role_senai);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getString(R.string.work_role_hint));
		builder.setSingleChoiceItems(items, workRoleIndex, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// A different role clears the area choice and puts the area label back to its
				// hint.
				if (workRoleIndex != which) {
					workAreaText.setText(R.string.work_area_hint);
					workAreaIndex = -1;
				}
				workRoleIndex = which;
				workRoleText.setText(items[which]);
				ProfileTaskView.this.dialog.dismiss();
				// The area row is offered only for place index 1 with role index 4. Every other
				// combination hides it and clears workAreaIndex, so no area is sent.
				if (workPlaceIndex == 1 && which == 4) {
					workAreaLayout.setVisibility(View.VISIBLE);
				} else {
					workAreaIndex = -1;
					workAreaLayout.setVisibility(View.GONE);
				}
			}
		});
		dialog = builder.create();
		dialog.show();
	}

	private void bindCpfView() {
		cpfInput = (EditText) cpfView.findViewById(R.id.txt_cpf);
	}

	/**
	 * One listener serves all three rows. It unchecks every row, in both icon and tag, then checks
	 * the clicked row, so at most one tag is true at any time.
	 */
	private void bindGenderRadios() {
		femaleRadio = (ViewGroup) genderView.findViewById(R.id.radio_female);
		maleRadio = (ViewGroup) genderView.findViewById(R.id.radio_male);
		otherRadio = (ViewGroup) genderView.findViewById(R.id.radio_other);
		View.OnClickListener radioListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((ImageView) femaleRadio.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
				femaleRadio.setTag(false);
				((ImageView) maleRadio.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
				maleRadio.setTag(false);
				((ImageView) otherRadio.getChildAt(0)).setImageResource(R.drawable.ic_radio_unchecked);
				otherRadio.setTag(false);
				((ImageView) ((ViewGroup) view).getChildAt(0)).setImageResource(R.drawable.ic_radio_checked);
				view.setTag(true);
			}
		};
		femaleRadio.setOnClickListener(radioListener);
		maleRadio.setOnClickListener(radioListener);
		otherRadio.setOnClickListener(radioListener);
	}

	private void bindPhoneViews() {
		dddInput = (EditText) phoneView.findViewById(R.id.txt_ddd);
		numberInput = (EditText) phoneView.findViewById(R.id.txt_number);
	}

	/**
	 * AsyncLayoutInflater calls this on the main thread for each finished layout. The layout id
	 * decides which section field receives the view, and view_task_cep_cni also lands in cepView.
	 */
	@Override
	public void onInflateFinished(View view, int layoutId, ViewGroup parent) {

		if (layoutId == R.layout.view_task_gender) {
			genderView = view;
		} else if (layoutId == R.layout.view_task_born_at) {
			bornAtView = view;
		} else if (layoutId == R.layout.view_task_cep || layoutId == R.layout.view_task_cep_cni) {
			cepView = view;
		} else if (layoutId == R.layout.view_task_phone) {
			phoneView = view;
		} else if (layoutId == R.layout.view_task_avatar) {
			avatarView = view;
		} else if (layoutId == R.layout.view_task_cpf) {
			cpfView = view;
		} else if (layoutId == R.layout.view_task_cni) {
			cniView = view;
		}

		// The inflater only builds the view using parent for its layout params, so the view is
		// added here to become part of profileLayout2.
		parent.addView(view);

		// bind the sections once every layout has been inflated
		synchronized (this) {
			// With seven requests, the seventh callback brings the count to zero. The bind methods
			// read every section field, so binding earlier would hit nulls.
			pendingViewCount--;
			if (pendingViewCount <= 0) {
				bindGenderRadios();
				bindBirthSpinners();
				bindCepViews();
				bindPhoneViews();
				bindPhotoViews();
				bindCpfView();
				bindWorkViews();
				// viewsReady is set before the replay so that resetCardStyle() runs its switch
				// instead of deferring again; pendingStart is cleared afterwards.
				viewsReady = true;
				if (pendingStart) {
					resetCardStyle();
					pendingStart = false;
				}
			}
		}
	}

	/**
	 * Called from the constructor. Each request adds its section view to profileLayout2 when it
	 * completes, in whatever order they finish.
	 */
	public void updateReward() {
		// Must equal the number of inflate requests below; onInflateFinished() binds the sections when this count
		// reaches zero, so adding or removing a layout without changing it leaves the sections
		// unbound or binds them too early.
		pendingViewCount = 7;
		new AsyncLayoutInflater(context).inflate(R.layout.view_task_gender, profileLayout2, this);
		new AsyncLayoutInflater(context).inflate(R.layout.view_task_born_at, profileLayout2, this);
		new AsyncLayoutInflater(context).inflate(R.layout.view_task_cep, profileLayout2, this);
		new AsyncLayoutInflater(context).inflate(R.layout.view_task_phone, profileLayout2, this);
		new AsyncLayoutInflater(context).inflate(R.layout.view_task_avatar, profileLayout2, this);
		new AsyncLayoutInflater(context).inflate(R.layout.view_task_cpf, profileLayout2, this);
		new AsyncLayoutInflater(context).inflate(R.layout.view_task_cni, profileLayout2, this);
	}

	/**
	 * Spinner adapter whose first entry serves as the closed spinner's hint without appearing
	 * among the drop-down choices.
	 */
	class HintArrayAdapter extends ArrayAdapter<String> {

		public HintArrayAdapter(Context context, int textViewResourceId, String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			View view;
			// the hint entry at position 0 is hidden from the drop-down list
			if (position == 0) {
				// A zero-height, gone TextView stands in for the hint row so that it takes up no
				// space in the list.
				TextView tv = new TextView(getContext());
				tv.setVisibility(View.GONE);
				tv.setHeight(0);
				view = tv;
			} else {
				// convertView is passed as null so a recycled hint placeholder is never reused for
				// a real entry; ArrayAdapter then inflates a fresh row for each entry.
				view = super.getDropDownView(position, null, parent);
			}
			return view;
		}
	}

}
