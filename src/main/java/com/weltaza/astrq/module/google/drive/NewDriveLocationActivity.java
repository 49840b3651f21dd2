/*
 * Headless activity that adds a Drive account as a navigation location. On its first resume it
 * checks Play services. If they are available, it makes sure GET_ACCOUNTS is granted and launches
 * the credential's account chooser; if they are missing or invalid, it launches the OAuth
 * activity; otherwise it shows the Play services error dialog. The chosen account comes back in
 * onActivityResult, where a background task finds or creates the location shortcut and, if
 * requested, opens it. The firstStart flag makes a later resume finish the activity unless a
 * branch reset it.
 */
package com.weltaza.astrq.module.google.drive;

import android.Manifest;
import android.accounts.AccountManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Window;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.services.plus.model.Person;
import com.weltaza.astrq.ASTRO;
import com.weltaza.astrq.PermissionHelper;
import com.weltaza.astrq.PermissionUtil;
import com.weltaza.astrq.filesystem.BaseFileSystem;
import com.weltaza.astrq.gui.IconSet;
import com.weltaza.astrq.gui.Navigator;
import com.weltaza.astrq.module.google.OAuthActivity;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;
import unnamed.AstroDatabase;
import unnamed.FlaggedNameException;
import unnamed.MimeType;
import unnamed.Logger;
import unnamed.HostActivity;
import unnamed.BaseActivity;
import unnamed.LocationBuilder;
import unnamed.Shortcut;
import unnamed.ShortcutBase;
import unnamed.ShortcutManager;

public class NewDriveLocationActivity extends BaseActivity {

	PermissionHelper permissions;
	boolean showFilePanel = true;
	boolean showPermissionRationale = false;
	boolean firstStart = true;

	/**
	 * The flag travels as the show_file_panel extra and is read back in onCreate;
	 * FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps this transient screen out of the recents list.
	 */
	public static void start( HostActivity activity, boolean showFilePanel ) {
		Intent intent = new Intent( ASTRO.getInstance(), NewDriveLocationActivity.class );
		intent.addFlags( Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS );
		intent.putExtra( "show_file_panel", showFilePanel );
		activity.startActivity( intent );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// The window feature is requested before super.onCreate, since features cannot be added
		// once content exists.
		supportRequestWindowFeature( Window.FEATURE_NO_TITLE );
		super.onCreate( savedInstanceState );

		permissions = new PermissionHelper(this);
		permissions.setShowRationale(false);
		permissions.setAutoRequest(true);
		// Defaults to false when the extra is absent, overriding the field's initial true.
		showFilePanel = (getIntent().getBooleanExtra("show_file_panel", false));
	}

	@Override
	public void onStart() {
		Logger.info(this, "NewDriveLocationActivity onStart");
		super.onStart();
		
		if( !PermissionUtil.isGranted(permissions.check(PermissionUtil.REQUIRED_PERMISSIONS)) ) {
			Logger.info(this, "onStart Need permission");
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Recomputed for each result. It is set when the helper's result has flag 4 and the system
		// will no longer offer a rationale for GET_ACCOUNTS; onResume then re-requests instead of
		// finishing.
		showPermissionRationale = false;
		int r = this.permissions.handleRequestResult(requestCode, permissions, grantResults);
		Logger.info(this, "onRequestPermissionResult r: " + r);
		
		if(PermissionUtil.hasFlag(r, 4) ) {
			if(!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
				showPermissionRationale = true;
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Logger.info(this, "NewDriveLocationActivity onResume firstStart: " + firstStart + "  isRequesting: " + permissions.isRequesting() );
		// Any resume after the first, such as a return from a launched screen, ends the activity.
		// The branches below set firstStart back to true when another resume is expected and must
		// not close it.
		if( firstStart == false ) {
			finish();
			return;
		} else {
			firstStart = false;
		}
		
		ASTRO.getInstance().getApplicationContext();
		final GoogleApiAvailability gApi = GoogleApiAvailability.getInstance();
		final int googlePlayServicesAvailable = gApi.isGooglePlayServicesAvailable(this);

		switch (googlePlayServicesAvailable) {
		case ConnectionResult.SUCCESS:
			Logger.info(DriveUtil.class, "Play services is available, using GoogleAccountCredential");
			if(!PermissionUtil.hasPermission(this, Manifest.permission.GET_ACCOUNTS)) {
				// While a request is pending, the permission dialog will resume this activity
				// again, so firstStart is reset to keep it open.
				if(permissions.isRequesting()) {
					//Requesting
					Logger.info(this, "RequestingPermissions showRat: " + ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.GET_ACCOUNTS) );
					firstStart = true;
				} else {
					//Request permission
					Logger.info(this, "Missing permission showRat: " + ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.GET_ACCOUNTS) );
					// A re-request happens only when the last result called for it; otherwise
					// there is no way forward and the activity closes.
					if(showPermissionRationale) {
						firstStart = true;
						permissions.requestPermissions(true, new String[]{Manifest.permission.GET_ACCOUNTS});
					} else {
						finish();
					}
				}
			} else {
				try {
					// The chooser's result arrives in onActivityResult under request code 1123.
					Intent accountPicker = DriveUtil.getAccountCredential().newChooseAccountIntent();
					launchIntent(accountPicker);
				} catch (FlaggedNameException e) {
					Logger.warn(this, e);
					// If required permissions are still missing, firstStart is reset so the next
					// resume tries again instead of finishing.
					if( !PermissionUtil.isGranted(permissions.check(PermissionUtil.REQUIRED_PERMISSIONS)) ) {
						Logger.info(this, "MissingPermissionException");
						firstStart = true;
					}
				}
			}
			break;
		case ConnectionResult.SERVICE_INVALID:
		case ConnectionResult.SERVICE_MISSING:
			// Without usable Play services, the app's own OAuth flow is used, and it reports back
			// through the same request code.
			Logger.info(DriveUtil.class, "Play services isn't available. Trying to get OAuth credential");
			Intent i = OAuthActivity.createIntent(NewDriveLocationActivity.this);
			launchIntent(i);
			break;
		default:
			Logger.info(this, "Creating an error dialog");
			// For any other status the library's error dialog is shown; cancelling it closes this
			// activity.
			gApi.getErrorDialog(this, googlePlayServicesAvailable, 6321,
					new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							Logger.info(this, "Play Services error dialog canceled");
							finish();
						}
					}).show();
			break;
		}
	}

	/**
	 * Every launched screen uses 1123, the only request code that onActivityResult acts on.
	 */
	void launchIntent(Intent i) {
		startActivityForResult(i, 1123);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		Logger.info(this, "onActivityResult code: " + requestCode + "  resultCode: " + resultCode + "  data: " + data);
		// Only a successful result with extras goes on; the event is tracked before the account
		// name is checked. The activity finishes in every case, while the background task keeps
		// running.
		if( requestCode == 1123 && resultCode == RESULT_OK && data != null && data.getExtras() != null ) {
			Analytics.getInstance().trackEvent( AnalyticsEvent.EVENT_ADD_CLOUD_LOCATION,
					"Google Drive" );
			
			final String accName = data.getStringExtra( AccountManager.KEY_ACCOUNT_NAME );

			if( accName != null ) {
				// Shortcut lookup and insertion use the database, so they run off the main thread;
				// onPostExecute then opens the result on the main thread.
				new AsyncTask() {

					@Override
					protected Object doInBackground( Object[] params ) {
						return loadLocation(params);
					}

					@Override
					protected void onPostExecute(Object result) {
						openLocation( (Shortcut) result );
					}

					protected Shortcut loadLocation( Object... params ) {
						Shortcut shortcut = getOrCreateLocation( accName );
						return shortcut;
					}

					protected void openLocation( Shortcut shortcut ) {
						// Navigation happens only when start was called with showFilePanel set;
						// otherwise the shortcut is just saved.
						if(showFilePanel) {
							Navigator.open(NewDriveLocationActivity.this, shortcut);
						}

					}

				}.execute();

			}
		}
		finish();
	}

	Shortcut getOrCreateLocation(String accountName) {
		Uri.Builder builder = new Uri.Builder();
		builder.scheme( "googledrive" );
		builder.authority( ASTRO.getInstance().getPackageName() );
		builder.path( "/" );
		BaseFileSystem.setAccountName(builder, accountName);
		Uri uri = builder.build();
		Shortcut shortcut = ShortcutManager.findShortcutByUri(this, uri);

		if(shortcut == null) {
			Logger.verbose(this,"No location shortcut for account ",accountName," found, creating a new one");

			shortcut = new LocationBuilder(
					ShortcutBase.ShortcutType.NAV_LOCATIONS,
					ShortcutBase.ShortcutType.CLOUD,
					ShortcutBase.ShortcutType.ACCOUNT);
			shortcut.setLabel(accountName);
			shortcut.setIcon(IconSet.LocationType.DRIVE);
			shortcut.setHomeIcon(IconSet.LocationType.IC_DRIVE);
			shortcut.setMimeType(MimeType.DIRECTORY.toString());
			shortcut.setUri(uri);
			shortcut.removeFlag(ShortcutBase.ShortcutType.DEFAULT);
			shortcut.updateTimeStamp();
			Person accountObj = DriveUtil.getPerson(accountName);
			if(accountObj != null) {
				shortcut.setLabel(accountObj.getDisplayName());
				shortcut.putData("person_data", accountObj.toString());
			}

			AstroDatabase db = AstroDatabase.getInstance();
			shortcut.setId(ShortcutManager.insertShortcut(shortcut, db.getWritableDatabase(), true));
		} else {
			Logger.debug(this,"Location shortcut for account ",accountName," already exists.");
		}
		
		ShortcutManager.notifyShortcutsChanged();

		return shortcut;
	}
}
