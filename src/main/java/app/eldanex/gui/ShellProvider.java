package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

import app.eldanex.gui.viewer.GridFsViewTab;
import app.utils.Platform2;
import t3.utils.dock.tabs.ExecutionContext;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocumentViewBase;
import app.utils.docsview.ValueDisplayMode;
import app.utils.gui.ActionMenuItem;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import app.utils.actions.ShortcutTable;

/**
 * Builds the Edit menu of the application window.
 */
public class ShellProvider {

	final AppWindow appWindow;

	/**
	 * The Edit menu is added to this menu bar.
	 */
	private final Menu menuBar;

	private final Supplier contextSupplier;
	private final ShortcutTable shortcutTable;

	ShellProvider(
			final AppWindow appWindow,
			final Menu menuBar,
			final Supplier contextSupplier,
			final ShortcutTable shortcutTable) {
		this.appWindow = appWindow;
		this.menuBar = menuBar;
		this.contextSupplier = contextSupplier;
		this.shortcutTable = shortcutTable;
	}

	/**
	 * Builds the Edit menu and attaches a listener that updates the item states each time the menu
	 * is shown.
	 */
	void createEditMenu() {
		final Menu menu = MenuBuilder.createSubMenu(menuBar, "&Edit");

		EditMenuActions actions = createEditActions(menu);

		ActionMenuItem preferencesItem = null;
		// Preferences appears in the Edit menu only off macOS.
		if (!Platform2.isMac()) {
			MenuUtil.addSeparatorIfNeeded(menu);
			preferencesItem = createPreferencesItem(menu);
		}

		// The preferences item is null on macOS, so the listener must accept a null item.
		final EditMenuListener listener = new EditMenuListener(this, menu, preferencesItem, actions);
		menu.addMenuListener(listener);
	}

	/**
	 * Creates the copy and paste items of the Edit menu.
	 */
	@NotNull
	private EditMenuActions createEditActions(Menu menu) {
		// Falls back to the GridFS tab for the current context when no document view matches; with
		// neither, the item does nothing.
		final ActionMenuItem copyValueAsText =
			MenuBuilder.createItem(menu, "&Copy Value As Text", () -> {
				final DocumentViewBase view = AppWindow.getInstance().getDocumentView(getContext());
				if (view != null) view.onAdd(ValueDisplayMode.VALUE_AS_TEXT);
				else {
					final GridFsViewTab gridFS
							= AppWindow.getInstance().getTabView(getContext(), GridFsViewTab.class);
					if (gridFS != null) gridFS.copySelectedValues();
				}
			}, SWT.PUSH);
		final ActionMenuItem copyValue =
			MenuBuilder.createItem(menu, "Copy Val&ue", () -> copyAs(getContext(), ValueDisplayMode.VALUE), SWT.PUSH);
		final ActionMenuItem copyField =
			MenuBuilder.createItem(menu, "Copy &Field", () -> copyAs(getContext(), ValueDisplayMode.FIELD), SWT.PUSH);
		final ActionMenuItem copyFieldPath =
			MenuBuilder.createItem(menu, "Copy Field &Path", () -> copyAs(getContext(), ValueDisplayMode.FIELD_PATH), SWT.PUSH);

		// Copy Document calls onMove on the view and does nothing when no view matches the
		// context.
		final ActionMenuItem copyDocument =
			MenuBuilder.createItem(menu, "Copy &Document",
					() -> {
						DocumentViewBase view = AppWindow.getInstance().getDocumentView(getContext());
						if (view != null) {
							view.onMove();
						}
					}, SWT.PUSH);
		final ActionMenuItem pasteDocuments =
			MenuBuilder.createItem(menu, "&Paste Document(s)",
					() -> {
						DocumentViewBase view = AppWindow.getInstance().getDocumentView(getContext());
						if (view != null) {
							view.pasteDocumentsFromMenu();
						}
					}, SWT.PUSH);

		return new EditMenuActions(copyValueAsText, copyValue, copyField, copyFieldPath, copyDocument, pasteDocuments);
	}

	/**
	 * The supplier is untyped, so its result is cast; a value of another type fails here with
	 * ClassCastException.
	 */
	final ExecutionContext getContext() {
		return (ExecutionContext) contextSupplier.get();
	}

	/** The dock the Edit menu acts on (the menu listener's name for getContext). */
	final ExecutionContext getShell() {
		return getContext();
	}

	/** The menu bar the Edit menu belongs to; its shell parents the preferences dialog. */
	final Menu getControl() {
		return menuBar;
	}

	/** Builds the Edit menu (ShellMenu's name for createEditMenu). */
	void buildItems() {
		createEditMenu();
	}

	// Per-show updates, called by EditMenuListener.

	protected void updateValueActions(EditMenuActions actions, DocumentViewBase view, ColumnFlags flags, GridFsViewTab gridFsTab) {
		updateCopyValueItem(actions, view, flags, gridFsTab);
	}

	protected void updateDocumentActions(EditMenuActions actions, DocumentViewBase view, ColumnFlags flags) {
		updateCopyFieldItems(actions, view, flags);
		updateCopyDocumentItem(actions, flags);
	}

	/** The paste item's enabled state is set by the listener from the flags and the view. */
	protected void updatePasteActions(EditMenuActions actions, ColumnFlags flags) {
		if (!flags.hasPasteDocument()) {
			actions.pasteDocuments().setEnabled(false);
		}
	}

	protected ActionMenuItem createPreferencesItem(Menu menu) {
		final ActionMenuItem preferences = MenuBuilder.createTextItem(menu, "&Preferences...");
		// The accelerator is bound from the shortcut table, so the key shown follows the table and
		// not a fixed key.
		ShortcutBinder.bindWidgetAccelerator(preferences, ShortcutAction2.MAIN_MENU_EDIT_PREFERENCES, shortcutTable);
		preferences.addSelectionListener(new ShellSelectionListener(this));
		return preferences;
	}

	/**
	 * Does nothing when no document view matches the context.
	 */
	private void copyAs(ExecutionContext context, ValueDisplayMode mode) {
		final DocumentViewBase view = AppWindow.getInstance().getDocumentView(context);
		if (view != null) view.onAdd(mode);
	}

	/**
	 * Updates the Copy Document item for the current selection.
	 * @param actions current actions
	 * @param flags current selection flags
	 */
	protected void updateCopyDocumentItem(EditMenuActions actions, ColumnFlags flags) {
		// Neither document branch re-enables the item, so the enabled state has to be reset
		// elsewhere before this runs.
		if (flags.hasCopyDoc()) {
			actions.copyDocument().setText("Copy &Document");
		} else if (flags.hasCopyMultipleDocs()) {
			actions.copyDocument().setText("Copy Selected &Documents");
		} else {
			actions.copyDocument().setEnabled(false);
		}
	}

	/**
	 * Updates the Copy Field, Copy Value and Copy Field Path items for the current selection.
	 * @param actions current actions
	 * @param view current view
	 * @param flags current selection flags
	 */
	protected void updateCopyFieldItems(EditMenuActions actions, DocumentViewBase view, ColumnFlags flags) {
		if (view != null) {
			// JSON views always disable field, value and path copying, whatever the selection.
			if (view.isJsonView()) {
				actions.copyField().setText("Copy &Field");
				actions.copyField().setEnabled(false);
				actions.copyValue().setEnabled(false);
				actions.copyFieldPath().setEnabled(false);
			} else {
				// A selected field only resets the label; the enabled state is left as it is.
				if (flags.hasCopyValue()) {
					actions.copyField().setText("Copy &Field");
				} else {
					actions.copyField().setEnabled(false);
					actions.copyValue().setEnabled(false);
					actions.copyFieldPath().setEnabled(false);
				}
			}
		} else {
			actions.copyField().setEnabled(false);
			actions.copyValue().setEnabled(false);
			actions.copyFieldPath().setEnabled(false);
		}
	}

	/**
	 * Updates the Copy Value As Text item for the current selection.
	 * @param actions current actions
	 * @param view current view
	 * @param flags current selection flags
	 * @param gridFsTab current tab
	 */
	protected void updateCopyValueItem(EditMenuActions actions, DocumentViewBase view, ColumnFlags flags, GridFsViewTab gridFsTab) {
		// Order matters: a document view takes precedence over a GridFS tab, and with neither the
		// item is disabled.
		if (view != null) {
			if (view.isJsonView()) {
				actions.copyValueAsText().setText("&Copy");
			} else {
				if (flags.hasCopyValue()) {
					actions.copyValueAsText().setText("&Copy Value As Text");
				} else if (flags.hasCopyMultipleValues()) {
					actions.copyValueAsText().setText("&Copy Selected Items");
				} else {
					actions.copyValueAsText().setEnabled(false);
				}
			}
		} else if (gridFsTab != null) {
			actions.copyValueAsText().setText("&Copy");
		} else {
			actions.copyValueAsText().setEnabled(false);
		}
	}
}
