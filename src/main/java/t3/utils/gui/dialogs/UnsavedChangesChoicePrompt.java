/*
 * Asks the user what to do with unsaved changes and maps the clicked button back to an
 * UnsavedChangesChoice. The save buttons depend on whether the caller is a query editor and, for a
 * query editor, on whether the SAVED_QUERIES_AND_HISTORY feature is allowed. DISCARD and CANCEL
 * follow, and DISCARD_ALL is appended when allowed. One list supplies both the button labels and
 * the lookup of the returned index, so their order must stay the same.
 */
package t3.utils.gui.dialogs;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;

public final class UnsavedChangesChoicePrompt {
  private UnsavedChangesChoicePrompt() {
    //Utility class. Do not allow instantiation.
  }

  public static UnsavedChangesChoice show(final Shell parent, final String title,
                                          final String message, boolean allowDiscardAll)
  {
    return show(parent, title, message, allowDiscardAll, false, false);
  }


  public static UnsavedChangesChoice show(final Shell parent, final String title,
                                          final String message, boolean allowDiscardAll, boolean queryEditor, boolean newQuery)
  {

    int choice;

		// For a query editor with the feature allowed, newQuery true and allowDiscardAll true, the
		// list is SAVE_AS_QUERY, SAVE_AS_FILE, DISCARD, CANCEL, DISCARD_ALL, so index 3 maps to
		// CANCEL.
		List<UnsavedChangesChoice> itemChoices = Lists.newArrayList();
		if (!queryEditor) {
			itemChoices.add(UnsavedChangesChoice.SAVE);
		} else {
			if (!AppInfo.isFeatureAllowed(AppFeature.SAVED_QUERIES_AND_HISTORY)) {
				itemChoices.add(UnsavedChangesChoice.SAVE_AS_FILE);
			} else {
				itemChoices.add(newQuery ? UnsavedChangesChoice.SAVE_AS_QUERY : UnsavedChangesChoice.SAVE_AS_SCRIPT);
				itemChoices.add(UnsavedChangesChoice.SAVE_AS_FILE );
			}
		}

    if (allowDiscardAll) {
      itemChoices.addAll(Lists.newArrayList(UnsavedChangesChoice.DISCARD,
      	UnsavedChangesChoice.CANCEL, UnsavedChangesChoice.DISCARD_ALL));

			choice = MessageDialogs.showChoiceWithDiscardAll(
				parent, title, message, 3,
        itemChoices
					.stream()
					.map(itemChoice -> itemChoice.buttonText)
					.toArray(size -> new String[size]),
				0);

    }
    else {
      itemChoices.addAll(Lists.newArrayList(UnsavedChangesChoice.DISCARD, UnsavedChangesChoice.CANCEL));
			choice = MessageDialogs.showChoice(parent, title, message, 3,
      	itemChoices
					.stream()
					.map(itemChoice -> itemChoice.buttonText)
					.toArray(size -> new String[size]),
				0);
    }

    // A result of -1, or any index outside the list, is treated as CANCEL, and an out-of-range
    // index is also logged.
    if (choice == -1) {
      return UnsavedChangesChoice.CANCEL;
    } else if (choice >= 0 && choice < itemChoices.size()) {
			return itemChoices.get(choice);
    } else {
      Logger.error("Unexpected value: " + choice);
      return UnsavedChangesChoice.CANCEL;
    }

  }
}
