/*
 * Confirms and performs the removal of one or more shortcuts. Shortcuts travel through the
 * arguments in their toString form and are rebuilt with ShortcutParser.parse in onCreate, so those
 * two forms must round-trip. The title depends only on the first shortcut's type. On confirm, each
 * shortcut is deleted from the writable database. A LocationBuilder is also dropped from the
 * search targets, and a cloud or network location also removes every nav bookmark that matches its
 * scheme.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astrq.R;
import com.weltaza.astrq.preference.AstroPreferences;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.ShortcutBase.ShortcutType;
import unnamed.DialogManager.ButtonType;

public class DeleteShortcutDialog extends AppDialogFragment {

  private ArrayList<ShortcutBase> shortcuts;

  /**
   * A single shortcut is wrapped in a one-element list so both factories share one argument
   * format.
   */
  public static DeleteShortcutDialog newInstance(ShortcutBase shortcut) {
    ArrayList<ShortcutBase> list = new ArrayList<>();
    list.add(shortcut);
    return newInstanceForShortcuts(list);
  }

  public static DeleteShortcutDialog newInstanceForShortcuts(Collection<ShortcutBase> shortcuts) {
    DeleteShortcutDialog dialog = new DeleteShortcutDialog();

    Bundle args = new Bundle();
    ArrayList<String> shortcutStrings = new ArrayList<>();
    for (ShortcutBase shortcut : shortcuts) {
      shortcutStrings.add(shortcut.toString());
    }
    args.putStringArrayList("SHORTCUT", shortcutStrings);
    dialog.setArguments(args);
    return dialog;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final ArrayList<String> shortcutStrings =
        getArguments().getStringArrayList("SHORTCUT");
    // The list is created even when the argument is missing, so onDialogButtonClick sees an empty
    // list rather than null.
    shortcuts = new ArrayList<ShortcutBase>();
    if (shortcutStrings != null) {
      for (String str : shortcutStrings) {
        shortcuts.add(ShortcutParser.parse(str));
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView msg = (TextView) view.findViewById(R.id.tv_message);
    msg.setText(R.string.delete_item_desc);

    // A mixed list is titled by its first entry: a search takes precedence over a nav bookmark,
    // and anything else is called a location.
    ShortcutBase first = shortcuts.get(0);
    if (first.hasType(ShortcutType.SEARCH)) {
      dialogManager.setTitle(getString(R.string.delete_search));
    } else if (first.hasType(ShortcutType.NAV_BOOKMARK)) {
      dialogManager.setTitle(getString(R.string.delete_favorite));
    } else {
      dialogManager.setTitle(getString(R.string.delete_location));
    }
  }

  protected void removeShortcut(ShortcutBase toRemove) {
    if (toRemove instanceof LocationBuilder) {
      LocationBuilder location = (LocationBuilder) toRemove;
      AstroPreferences prefs = AstroPreferences.getInstance();
      // The search target is removed and the preferences are saved before any database deletion.
      prefs.searchTargets.remove(location.getUri());
      prefs.savePreferences();

      // removing a cloud or network location also removes bookmarks with the same scheme
      if (location.hasType(ShortcutType.CLOUD) ||
          location.hasType(ShortcutType.NETWORK_LOCATION)) {

        String scheme = location.getLocation().getScheme();
        SQLiteDatabase db = AstroDatabase.getInstance().getWritableDatabase();
        for (Shortcut s : ShortcutManager.getReadableShortcuts(ShortcutType.NAV_BOOKMARK)) {
          if (ShortcutManager.hasSchemeMatch(s, scheme)) {
            ShortcutManager.deleteShortcut(s, db);
          }
        }
      }

    }

    // This runs for every shortcut, including LocationBuilders after their extra cleanup.
    ShortcutManager.deleteShortcut(toRemove, AstroDatabase.getInstance()
        .getWritableDatabase());
  }

  @Override
  public void onDialogButtonClick(ButtonType bType) {
    switch (bType) {

    case Positive:

      // The listener is notified before any shortcut is deleted.
      if (resultListener != null) {
        resultListener.onResult("DeleteShortcut", bType);
      }

      if (shortcuts != null && shortcuts.size() > 0) {
        for (ShortcutBase shortcut : shortcuts) {
          removeShortcut(shortcut);
        }
      }

      dialogManager.dismiss();
      break;
    case Negative:
      dialogManager.dismiss();
      break;
    default:
      super.onDialogButtonClick(bType);
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[] { R.string.delete, R.string.cancel };
  }

  @Override
  public int getLayoutId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "DeleteShortcut";
  }

  @Override
  public int getIconRes() {
    // No icon or title resource; onViewCreated sets the title text directly.
    return 0;
  }

  @Override
  public int getTitleRes() {
    return 0;
  }
}
