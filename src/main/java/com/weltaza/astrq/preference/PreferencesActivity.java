/*
 * Builds the settings screen from the preferences XML, looks up each entry by key, fills it from
 * the stored typed preferences, and attaches handlers that write values back or start other
 * screens and jobs. The list entries share this activity's onPreferenceChange, which turns the
 * chosen index into an enum, commits it and refreshes the summary or label. Most display
 * checkboxes get their own listener, each writing one boolean key. Buttons and clickable entries
 * open the dialog activity with a "dialog.type" extra, submit the database cleanup job, refresh or
 * clear the search index, or reset all preferences. The push receiver is active only between
 * onResume and onPause, and the static adapter reference follows whichever screen was opened last.
 */
package com.weltaza.astrq.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.R;
import com.weltaza.astrq.filesystem.index.IndexCleaner;
import com.weltaza.astrq.filesystem.index.IndexProvider;
import com.weltaza.astrq.filesystem.index.IndexRefreshJob;
import com.weltaza.astrq.filesystem.index.IndexRefreshResultHandler;
import com.weltaza.astrq.filesystem.index.IndexUtil;
import com.weltaza.astrq.gui.activities.FAQWebViewActivity;
import com.weltaza.astrq.gui.dialogs.activity.PreferenceDialogActivity;
import com.weltaza.astrq.jobs.JobSender;
import com.weltaza.astrq.receiver.PushReceiver;
import com.weltaza.astrq.thumbnails.ThumbnailCache;
import com.weltaza.astrq.util.PatternUtils;
import com.weltaza.astrq.util.Utils2;

import java.util.ArrayList;

import unnamed.AnalyticsEvent;
import unnamed.Analytics;
import unnamed.DatabaseCleanupJob;
import unnamed.DirOptionsStore;
import unnamed.IndexRefreshCallback;
import unnamed.Logger;
import unnamed.PushPayload;
import unnamed.SearchShortcut;
import unnamed.Shortcut;
import unnamed.ShortcutManager;
import unnamed.ReporterListener;

/**
 * Application preferences editor
 */
@SuppressWarnings("deprecation")
public final class PreferencesActivity extends PreferenceActivity
		implements OnPreferenceChangeListener, ReporterListener.Callback {

	/**
	 * Created once in onCreate with this activity as its callback; onResume and onPause both pass
	 * this same instance, so it must not be replaced between them.
	 */
	private ReporterListener analyticsListener;
	/**
	 * Registered in onResume and unregistered in onPause, so a push can only open the dialog while
	 * this activity is resumed.
	 */
	private PushReceiver pushReceiver;

	/**
	 * These five are static so the static clear-data click handler can read and reset them;
	 * loadPreferenceValues unchecks them every time, so a selection never survives reopening the
	 * screen.
	 */
	static CheckBoxPreference clearCachePref;
	static CheckBoxPreference clearLocationsPref;
	static CheckBoxPreference clearSearchesPref;
	static CheckBoxPreference clearRecentsPref;
	static CheckBoxPreference clearBookmarksPref;

	/**
	 * Adapter of the screen shown last: the root screen's adapter at creation, replaced by a
	 * subscreen's adapter when the appearance or data options screen is opened; the reset button
	 * calls notifyDataSetChanged on it.
	 */
	static BaseAdapter rootAdapter;

	ListPreference gridSizePref;
	ListPreference listSizePref;
	ListPreference gridSortPref;
	ListPreference listSortPref;
	ListPreference viewTypePref;
	/**
	 * Updated through setLabel and setSelectedIndex rather than setSummary, both in
	 * loadPreferenceValues and in onPreferenceChange.
	 */
	ListLabelPreference locationsViewTypePref;
	ListLabelPreference viewSizePref;
	ButtonPreference clearDirOptionsButton;
	ButtonPreference resetPreferencesButton;

    Preference privacyPref;
    Preference helpPref;
	Preference buildVersionPref;
	Preference refreshIndexPref;
	Preference clearIndexPref;
	Preference indexSizePref;
	CheckBoxPreference backgroundIndexPref;
	Preference searchTargetsPref;
	Preference startupPref;
	private Preference backupDirPref;
	ButtonPreference clearDataButton;
	PreferenceScreen rootScreen;
	PreferenceScreen appearanceScreen;
	PreferenceScreen dataOptionsScreen;
	CheckBoxPreference thumbnailsPref;
	CheckBoxPreference hiddenFilesPref;
	CheckBoxPreference fileExtensionsPref;
	CheckBoxPreference fileDetailsPref;
	CheckBoxPreference permissionsPref;
	CheckBoxPreference dirSettingsPref;
	CheckBoxPreference listDirsFirstPref;
	CheckBoxPreference recentItemsPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		analyticsListener = new ReporterListener(this);
		AstroPreferences.getPreferences();

		pushReceiver = new FirebasePushReceiver();

		// Must run before any findPreference call below, because lookups only find entries this
		// XML inflated; a key missing from the XML yields null and the later setter calls would
		// throw.
		addPreferencesFromResource(R.xml.preferences);

		helpPref = findPreference("help");
		thumbnailsPref = (CheckBoxPreference) findPreference("pref_cb_show_thumbnails");
		hiddenFilesPref = (CheckBoxPreference) findPreference("pref_cb_show_hidden_files");
		fileExtensionsPref = (CheckBoxPreference) findPreference("pref_cb_show_extensions");
		fileDetailsPref = (CheckBoxPreference) findPreference("pref_cb_show_file_details");
		permissionsPref = (CheckBoxPreference) findPreference("pref_cb_show_file_permissions");
		dirSettingsPref = (CheckBoxPreference) findPreference("pref_cb_use_specific_dir_settings");
		listDirsFirstPref = (CheckBoxPreference) findPreference("pref_cb_list_dirs_first");
		recentItemsPref = (CheckBoxPreference) findPreference("pref_cb_show_recent_items");

		gridSizePref = (ListPreference) findPreference("pref_listpref_grid_default_size");
		gridSortPref = (ListPreference) findPreference("pref_listpref_grid_default_sort");
		listSizePref = (ListPreference) findPreference("pref_listpref_list_default_size");
		listSortPref = (ListPreference) findPreference("pref_listpref_list_default_sort");
		viewTypePref = (ListPreference) findPreference("pref_listpref_view_type");
		locationsViewTypePref = (ListLabelPreference) findPreference("pref_listpref_locations_view_type");
		backgroundIndexPref = (CheckBoxPreference) findPreference("pref_background_index");
		refreshIndexPref = findPreference("pref_refresh_indexer");
		clearIndexPref = findPreference("pref_clear_indexer");
		indexSizePref = findPreference("pref_index_size");

		// Needs indexSizePref, which is assigned just above, so it cannot move earlier.
		updateIndexSize();

		// The list preferences report their changes to onPreferenceChange in this activity. The
		// others get their own listeners.
		locationsViewTypePref.setOnPreferenceChangeListener(this);
		// viewSizePref must be assigned before loadPreferenceValues sets its label and index.
		viewSizePref = (ListLabelPreference) findPreference("pref_listpref_view_size");
		viewSizePref.setOnPreferenceChangeListener(this);
		gridSizePref.setOnPreferenceChangeListener(this);
		listSizePref.setOnPreferenceChangeListener(this);
		gridSortPref.setOnPreferenceChangeListener(this);
		listSortPref.setOnPreferenceChangeListener(this);
		viewTypePref.setOnPreferenceChangeListener(this);
		startupPref = findPreference("pref_set_startup_behavior");
		backupDirPref = findPreference("pref_set_backup_dir");
		searchTargetsPref = findPreference("pref_search_targets");

		buildVersionPref = findPreference("pref_build_version");

		clearDataButton = (ButtonPreference) findPreference("pref_clear_data");
		clearLocationsPref = (CheckBoxPreference) findPreference("btn_pref_clear_locations");
		clearBookmarksPref = (CheckBoxPreference) findPreference("btn_pref_clear_bookmarks");
		clearSearchesPref = (CheckBoxPreference) findPreference("btn_pref_clear_searches");
		clearRecentsPref = (CheckBoxPreference) findPreference("btn_pref_clear_recents");
		clearCachePref = (CheckBoxPreference) findPreference("btn_pref_clear_cache");
		clearDirOptionsButton = (ButtonPreference) findPreference("btn_pref_clear_dir_options");
		resetPreferencesButton = (ButtonPreference) findPreference("btn_pref_reset_preferences");

		appearanceScreen = (PreferenceScreen) findPreference("pref_screen_appearance");
		dataOptionsScreen = (PreferenceScreen) findPreference("pref_screen_data_options");

		privacyPref = findPreference("privacy_and_data");

		rootScreen = (PreferenceScreen) findPreference("pref_screen_root");
		rootAdapter = (BaseAdapter) rootScreen.getRootAdapter();

		bindListDirsFirstListener(listDirsFirstPref);
		bindDirSettingsListener(dirSettingsPref);

		// Only these two subscreens update rootAdapter when opened; any other nested screen leaves
		// the previous adapter in place.
		trackRootAdapter(dataOptionsScreen);
		trackRootAdapter(appearanceScreen);

		// setChecked does not invoke change listeners, so loading the values here does not trigger
		// any of the handlers bound in onCreate.
		loadPreferenceValues();
		bindPreferenceListeners();
	}

	@Override
	protected void onResume() {
		// Registration comes before super.onResume, and onPause undoes it, so the receiver is
		// active only while the activity is resumed.
		pushReceiver.register(this);

		com.lorsatia.tbird.sdk.c.rS().rT().a(analyticsListener);
		super.onResume();
		com.lorsatia.tbird.sdk.c.rS().rT().rN();
	}

	@Override
	protected void onPause() {
		pushReceiver.unregister(this);
		com.lorsatia.tbird.sdk.c.rS().rT().b(analyticsListener);
		super.onPause();
	}

	/**
	 * Empty: the version and release notes delivered through this callback are ignored.
	 */
	@Override
	public void onInfo(String appVersion, String releaseNotes) {
	}

	@Override
	public void onEnabledChanged(boolean enabled) {
		com.lorsatia.tbird.sdk.c.rS().rT().r("reporter_enabled", enabled ? "1" : "0");
	}

	/**
	 * Attaches the click handlers and the remaining checkbox listeners. It relies on every field
	 * having been looked up in onCreate, since a null preference would throw here.
	 */
	private void bindPreferenceListeners() {
		refreshIndex(refreshIndexPref);
		clearIndex(clearIndexPref);

		bindThumbnailsListener(thumbnailsPref);
		bindHiddenFilesListener(hiddenFilesPref);
		bindFileExtensionsListener(fileExtensionsPref);
		bindFileDetailsListener(fileDetailsPref);
		bindPermissionsListener(permissionsPref);
		bindBackgroundIndexListener(backgroundIndexPref);

		openStartScreenChooser(startupPref);
		openBackupDirChooser(backupDirPref);

		bindShowRecentsListener(recentItemsPref);

		openPrivacySettings(privacyPref);
		helpPref.setEnabled(true);
		openFaq(helpPref);

		bindClearDataButton(clearDataButton);
		openTargetChooser(searchTargetsPref);

		bindButtonListeners();
	}

	/**
	 * Refreshes every displayed widget from the stored values; it runs at creation and after a
	 * reset. The default passed with each key is what the widget shows when nothing is stored.
	 */
	private void loadPreferenceValues() {
		TypedPreferences typedPrefs = AstroPreferences.getPreferences();

		// The five data-clearing boxes always start unchecked, so the clear-data button acts only
		// on boxes ticked during the current visit.
		clearSearchesPref.setChecked(false);
		clearLocationsPref.setChecked(false);
		clearRecentsPref.setChecked(false);
		clearCachePref.setChecked(false);
		clearBookmarksPref.setChecked(false);

		buildVersionPref.setSummary(Utils2.getAppVersion(this
				.getApplicationContext()));

		// Goes through the range check in getLocationsViewType, so a stored type beyond the list's
		// entries shows the default's label and index instead.
		AstroPreferences.ViewType v_type = getLocationsViewType(typedPrefs);
		locationsViewTypePref.setLabel(ListLabelPreference.getLabel(this, v_type.name()));
		locationsViewTypePref.setSelectedIndex(v_type.ordinal());

		// Label and selected index both read "view_size"; the label's default is the viewSize
		// default converted through its name, while the index uses viewSize directly.
		viewSizePref.setLabel(ListLabelPreference.getLabel(this, typedPrefs.getEnum(
				"view_size", AstroPreferences.IconSize.valueOf(AstroPreferences.viewSize.name()))
				.name()));
		viewSizePref.setSelectedIndex(typedPrefs.getEnum(
				"view_size", AstroPreferences.viewSize).ordinal());

		thumbnailsPref.setChecked(typedPrefs.getBoolean("thumbnails_pref", true));
		hiddenFilesPref.setChecked(typedPrefs.getBoolean(
				"hidden_files_pref", false));
		fileExtensionsPref.setChecked(typedPrefs.getBoolean(
				"file_extensions_pref", true));
		fileDetailsPref.setChecked(typedPrefs.getBoolean(
				"file_details_pref", true));
		permissionsPref.setChecked(typedPrefs.getBoolean(
				"file_permissions_pref", true));
		dirSettingsPref.setChecked(typedPrefs.getBoolean("dir_settings_key", true));
		listDirsFirstPref.setChecked(typedPrefs.getBoolean("list_directories_first_key", true));
		recentItemsPref.setChecked(typedPrefs.getBoolean(
				"show_recents", true));
	}

	/**
	 * Resets the stored values first, then reloads so the widgets show the defaults; without the
	 * reload they would keep showing the old choices.
	 */
	private void resetPreferences() {
		AstroPreferences.resetAll();
		loadPreferenceValues();
	}

	/**
	 * Static, so it writes the static rootAdapter field and uses no instance state.
	 */
	private static void trackRootAdapter(PreferenceScreen screen) {
		screen.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The cast relies on this listener being attached only to PreferenceScreen
				// entries.
				PreferenceScreen currScreen = (PreferenceScreen) preference;
				rootAdapter = (BaseAdapter) currScreen.getRootAdapter();
				rootAdapter.notifyDataSetChanged();
				// Returning false lets the framework continue its default handling, which for a
				// PreferenceScreen opens the subscreen.
				return false;
			}
		});
	}

	/**
	 * The three chooser methods start the same dialog activity; the "dialog.type" string is the
	 * only thing that differs between them.
	 */
	private void openTargetChooser(Preference pref) {
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
				intent.putExtra("dialog.type",
						"TargetChooser");
				startActivity(intent);
				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	private void openStartScreenChooser(Preference pref) {
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
				intent.putExtra("dialog.type",
						"SetStartScreen");
				startActivity(intent);
				return true;
			}
		});
	}

	private void openBackupDirChooser(Preference pref) {
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent intent = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
				intent.putExtra("dialog.type",
						"SetAppBackupDir");
				startActivity(intent);
				return true;
			}
		});
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		TypedPreferences typedPrefs = AstroPreferences.getPreferences();

		if (preference == gridSizePref) {
			typedPrefs.newEditor().putEnum(
					"grid_size", AstroPreferences.IconSize.values()[Integer.parseInt((String) newValue)]).commit();
			// The summary comes from the committed value read back rather than from newValue, with
			// gridSize as the fallback.
			gridSizePref.setSummary(typedPrefs.getEnum(
					"grid_size", 
					AstroPreferences.IconSize.valueOf(AstroPreferences.gridSize.name())).name());
			return true;
		}

		if (preference == listSizePref) {
			typedPrefs.newEditor().putEnum(
					"list_size", AstroPreferences.IconSize.values()[Integer.parseInt((String) newValue)]).commit();
			listSizePref.setSummary(typedPrefs.getEnum(
					"list_size", 
					AstroPreferences.IconSize.valueOf(AstroPreferences.listSize.name())).name());
			return true;
		}

		// Grid sort stores a SearchSortField while list sort below stores a LocationSortField;
		// each list's entry indices must follow the order of its own enum.
		if (preference == gridSortPref) {
			typedPrefs.newEditor().putEnum(
					"grid_sort", AstroPreferences.SearchSortField.values()[Integer.parseInt((String) newValue)]).commit();
			gridSortPref.setSummary(typedPrefs.getEnum(
					"grid_sort",
					AstroPreferences.SearchSortField.valueOf(AstroPreferences.defaultSearchSort.name())).name());
			return true;
		}

		if (preference == listSortPref) {
			typedPrefs.newEditor().putEnum(
					"list_sort", AstroPreferences.LocationSortField.values()[Integer.parseInt((String) newValue)]).commit();
			listSortPref.setSummary(typedPrefs.getEnum(
					"list_sort",
					AstroPreferences.LocationSortField.valueOf(AstroPreferences.defaultLocationSort.name())).name());
			return true;
		}

		if (preference == viewTypePref) {
			typedPrefs.newEditor().putEnum(
					"view_type", AstroPreferences.ViewType.values()[Integer.parseInt((String) newValue)]).commit();
			viewTypePref.setSummary(typedPrefs.getEnum(
					"view_type", 
					AstroPreferences.ViewType.valueOf(AstroPreferences.defaultGridType.name()))
					.name());
			return true;
		}

		// The label goes through getLocationsViewType, so an ordinal beyond the list's entries is
		// shown as the default.
		if (preference == locationsViewTypePref) {
			typedPrefs.newEditor().putEnum(
					"locations_view_type", AstroPreferences.ViewType.values()[Integer.parseInt((String) newValue)]).commit();
			locationsViewTypePref.setLabel(ListLabelPreference.getLabel(this, getLocationsViewType(typedPrefs).name()));
			return true;
		}

		if (preference == viewSizePref) {
			typedPrefs.newEditor().putEnum(
					"view_size", AstroPreferences.IconSize.values()[Integer.parseInt((String) newValue)]).commit();
			viewSizePref.setLabel(ListLabelPreference.getLabel(this, typedPrefs.getEnum(
					"view_size", AstroPreferences.viewSize).name()));
			return true;
		}

		// Any other preference routed here is accepted unchanged.
		return true;
	}

	// Falls back to the default when the stored type has no entry in the list
	private AstroPreferences.ViewType getLocationsViewType(final TypedPreferences prefs) {
		AstroPreferences.ViewType v_type = prefs.getEnum(
				"locations_view_type", AstroPreferences.locationsViewType);
		// Example: with three entry values, stored ordinals 0 to 2 pass, and ordinal 3 returns the
		// default instead.
		if (v_type.ordinal() >= locationsViewTypePref.getEntryValues().length) {
			return AstroPreferences.locationsViewType;
		}
		return v_type;
	}

	/**
	 * Both buttons use ButtonPreference's setOnButtonClickListener, so they react to the embedded
	 * button rather than to a click on the preference row.
	 */
	private void bindButtonListeners() {
		clearDirOptionsButton.setOnButtonClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Clears the stored per-directory options at once and confirms with a long toast;
				// unlike the reset button, no dialog asks first.
				DirOptionsStore.reset();
				Toast.makeText(ASTRO.getInstance().getApplicationContext(), "Directory options cleared.",
						Toast.LENGTH_LONG).show();
			}
		});

		resetPreferencesButton.setOnButtonClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Context context = v.getContext();
				// Nothing is reset until the positive button is pressed; the negative button only
				// closes the dialog.
				new AlertDialog.Builder(context)
						.setTitle(R.string.reset_preferences)
						.setMessage(R.string.reset_preference_confirmation)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										resetPreferences();
										Toast.makeText(ASTRO.getInstance(),
												R.string.preferences_reset, Toast.LENGTH_SHORT)
												.show();
									}
								}).setNegativeButton(android.R.string.no, null).show();

				rootAdapter.notifyDataSetChanged();
			}

		});
	}

	/**
	 * Pattern shared by the display checkboxes: only a Boolean value on a CheckBoxPreference is
	 * stored, under one fixed key. Anything else returns false, so the framework rejects the
	 * change.
	 */
	private static void bindPermissionsListener(CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean isChecked = (Boolean) newValue;
					if (preference instanceof CheckBoxPreference) {
						((CheckBoxPreference) preference).setChecked(isChecked);

						// The return value is unused; the call comes before the static
						// AstroPreferences.preferences field is read on the next line.
						AstroPreferences.getPreferences();
						AstroPreferences.preferences.newEditor()
								.putBoolean("file_permissions_pref", isChecked)
								.commit();

						return true;
					}
				}
				return false;
			}
		};
		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Same pattern as bindPermissionsListener, writing "list_directories_first_key"; it is bound
	 * in onCreate rather than in bindPreferenceListeners.
	 */
	private static void bindListDirsFirstListener(CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean isChecked = (Boolean) newValue;
					if (preference instanceof CheckBoxPreference) {
						((CheckBoxPreference) preference).setChecked(isChecked);

						AstroPreferences.getPreferences();
						AstroPreferences.preferences.newEditor()
								.putBoolean("list_directories_first_key", isChecked).commit();

						return true;
					}
				}
				return false;
			}
		};
		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Same pattern, writing "dir_settings_key"; it is also bound directly in onCreate.
	 */
	private static void bindDirSettingsListener(CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean isChecked = (Boolean) newValue;
					if (preference instanceof CheckBoxPreference) {
						((CheckBoxPreference) preference).setChecked(isChecked);

						AstroPreferences.getPreferences();
						AstroPreferences.preferences.newEditor()
								.putBoolean("dir_settings_key", isChecked).commit();

						return true;
					}
				}
				return false;
			}
		};
		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Same pattern, writing "file_details_pref".
	 */
	private static void bindFileDetailsListener(CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean isChecked = (Boolean) newValue;
					if (preference instanceof CheckBoxPreference) {
						((CheckBoxPreference) preference).setChecked(isChecked);

						AstroPreferences.getPreferences();
						AstroPreferences.preferences.newEditor()
								.putBoolean("file_details_pref", isChecked)
								.commit();

						return true;
					}
				}
				return false;
			}
		};
		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Same pattern, writing "file_extensions_pref".
	 */
	private static void bindFileExtensionsListener(CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean isChecked = (Boolean) newValue;
					if (preference instanceof CheckBoxPreference) {
						((CheckBoxPreference) preference).setChecked(isChecked);

						AstroPreferences.getPreferences();
						AstroPreferences.preferences.newEditor()
								.putBoolean("file_extensions_pref", isChecked)
								.commit();

						return true;
					}
				}
				return false;
			}
		};
		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Same pattern, writing "hidden_files_pref".
	 */
	private static void bindHiddenFilesListener(CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean isChecked = (Boolean) newValue;
					if (preference instanceof CheckBoxPreference) {
						((CheckBoxPreference) preference).setChecked(isChecked);

						AstroPreferences.getPreferences();
						AstroPreferences.preferences.newEditor()
								.putBoolean("hidden_files_pref", isChecked)
								.commit();

						return true;
					}
				}
				return false;
			}
		};
		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Unlike the other checkbox listeners, it checks the captured pref for null instead of
	 * checking the type of the preference argument.
	 */
	private static void bindShowRecentsListener(final CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean && pref != null) {
					Boolean isChecked = (Boolean) newValue;
					pref.setChecked(isChecked);

					AstroPreferences.preferences.newEditor()
							.putBoolean("show_recents", isChecked).commit();
					// Turning recents off also removes every stored recent. run() is called
					// directly, so the removal finishes on the calling thread before the listener
					// returns. Turning them back on restores nothing.
					if (!isChecked) {
						new Runnable() {
							@Override
							public void run() {
								ShortcutManager.removeAllRecents();
							}
						}.run();
					}

					return true;
				}
				return false;
			}
		};
		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Starts activity PreferencePrivacy
	 * 
	 */
	private void openPrivacySettings(Preference prefButton) {
		prefButton
				.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						// The analytics event is logged before the privacy activity starts.
						Analytics.getInstance().logEvent(AnalyticsEvent.EVENT_SETTINGS_PRIVACY);
						Intent intent = new Intent(PreferencesActivity.this,
								PreferencePrivacyActivity.class);
						startActivity(intent);
						return true;
					}
				});
	}

	/**
	 * Static handler that reads only the static clear checkboxes.
	 */
	private static void bindClearDataButton(ButtonPreference pref) {
		pref.setOnButtonClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The four database flags go into one cleanup job submitted through JobSender; the
				// thumbnail cache is not part of that job and is cleared directly below.
				JobSender.sendSubmit(ASTRO.getInstance(),
						DatabaseCleanupJob.createParams(clearSearchesPref.isChecked(),
								clearLocationsPref.isChecked(), clearRecentsPref.isChecked(),
								clearBookmarksPref.isChecked()), null);

				if (clearCachePref.isChecked()) {
					ThumbnailCache.clear();
				}

				// All boxes are unchecked after submission, so a second press submits a job with
				// every flag false.
				clearSearchesPref.setChecked(false);
				clearLocationsPref.setChecked(false);
				clearRecentsPref.setChecked(false);
				clearCachePref.setChecked(false);
				clearBookmarksPref.setChecked(false);

				// The toast appears as soon as the job is submitted, not when it finishes.
				Toast.makeText(ASTRO.getInstance(), ASTRO.getInstance().getString(R.string.data_cleared),
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Starts activity FAQWebView
	 * 
	 * @param prefButton
	 *            The Preference button which you click to trigger this action.
	 */
	private void openFaq(Preference prefButton) {
		prefButton
				.setOnPreferenceClickListener(new android.preference.Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						FAQWebViewActivity.start(PreferencesActivity.this);
						return true;
					}
				});
	}

	private void refreshIndex(Preference pref) {
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Builds a recursive user-search shortcut over every configured search target,
				// copied into a new ArrayList, and skips entries matching the "cache" pattern and
				// content matching the thumbnail and cache patterns.
				SearchShortcut shortcut = new SearchShortcut(Shortcut.ShortcutType.USER_SEARCH);
				shortcut.setRecursive(true);
				shortcut.setSearchUris(new ArrayList<Uri>(AstroPreferences.getInstance().searchTargets));
				shortcut.setIgnorePatterns(PatternUtils.asList("cache"));
				shortcut.setIgnoreContentPatterns(PatternUtils.asList("*.thumbnails*", "*cache*"));

				// The job arguments and the callback are both set on the handler before start()
				// runs it.
				IndexRefreshResultHandler handler = new IndexRefreshResultHandler(ASTRO.getInstance()
						.getApplicationContext());
				handler.setJobArgs(IndexRefreshJob.createArgs(shortcut));
				handler.addListener(new IndexRefreshCallback());
				handler.start();

				// Shown when the refresh starts; this handler does not update the index size
				// entry.
				Toast.makeText(PreferencesActivity.this,
						PreferencesActivity.this.getString(R.string.index_refresh_start),
						Toast.LENGTH_LONG).show();
				return true;
			}
		});
	}

	private void clearIndex(Preference pref) {
		pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Title and message use the same string, with a question mark appended to the
				// message.
				String header = getResources().getString(R.string.clear_index);
				String message = header + "?";
				new AlertDialog.Builder(PreferencesActivity.this).setTitle(R.string.clear_index)
						.setMessage(message).setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								IndexCleaner cleaner = new IndexCleaner() {
									@Override
									public void onStop() {
										// onStop may be called off the UI thread, so the size
										// refresh and toast are posted with runOnUiThread;
										// updateIndexSize changes a preference title.
										PreferencesActivity.this.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												PreferencesActivity.this.updateIndexSize();

												Toast.makeText(
														PreferencesActivity.this,
														PreferencesActivity.this
																.getString(R.string.index_clear),
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								};
								cleaner.start();
							}
						}).setNegativeButton(android.R.string.no, null).show();

				// The click returns true at once; clearing only starts after the dialog's positive
				// button.
				return true;
			}
		});
	}

	private static void bindThumbnailsListener(CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean isChecked = (Boolean) newValue;
					if (preference instanceof CheckBoxPreference) {
						((CheckBoxPreference) preference).setChecked(isChecked);

						AstroPreferences.getPreferences();
						AstroPreferences.preferences.newEditor()
								.putBoolean("thumbnails_pref", isChecked)
								.commit();

						return true;

					}
				}
				return false;
			}
		};

		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Any Boolean is accepted. The value is stored only when the preference is a
	 * CheckBoxPreference; on, the daily indexing is scheduled, off, it is cancelled and stopped.
	 */
	private void bindBackgroundIndexListener(CheckBoxPreference pref) {
		OnPreferenceChangeListener listener = new OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue instanceof Boolean) {
					Boolean isChecked = (Boolean) newValue;
					if (preference instanceof CheckBoxPreference) {
						((CheckBoxPreference) preference).setChecked(isChecked);

						// Uses apply() on the editor, where the other checkbox listeners call
						// commit().
						AstroPreferences.getPreferences().newEditor()
								.putBoolean("background_index", isChecked).apply();
						if (isChecked) {
							IndexUtil.scheduleIndexJob(PreferencesActivity.this);
						} else {
							IndexUtil.cancelIndexJob(PreferencesActivity.this);
							IndexUtil.stopIndexService(PreferencesActivity.this);
						}
					}
					return true;
				}
				return false;
			}
		};

		pref.setOnPreferenceChangeListener(listener);
	}

	/**
	 * Counts the index entries and writes the count into the title of the index size entry through
	 * the index_size_files format string; for example, 250 entries format as that string with 250.
	 * Called from onCreate and after the index is cleared.
	 */
	public void updateIndexSize() {
		int size = IndexProvider.getInstance().countEntries();
		Logger.debug(this, "indexSize: " + size);
		String numFiles = String.format(getResources().getString(R.string.index_size_files), size);
		indexSizePref.setTitle(numFiles);
	}

    /**
     * Turns each received push into a start of the dialog activity with type "FirebasePush".
     */
    private class FirebasePushReceiver extends PushReceiver {

        @Override
        protected void onPush(PushPayload payload, Intent intent) {
            Intent dialogIntent = new Intent(PreferencesActivity.this, PreferenceDialogActivity.class);
            dialogIntent.putExtra("dialog.type",
                    "FirebasePush");
            // Extras are copied only when the incoming intent has any; the payload parameter is
            // not used.
            if (intent.getExtras() != null) {
                dialogIntent.putExtras(intent.getExtras());
            }
            PreferencesActivity.this.startActivity(dialogIntent);
        }
    }
}
