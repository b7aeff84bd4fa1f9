package app.eldanex.gui;

import java.util.function.Supplier;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.utils.AppFeature;
import app.utils.docsview.ColumnFlags;
import app.utils.docsview.DocumentViewBase;
import app.utils.gui.ActionMenuItem;
import app.utils.actions.ShortcutAction2;
import app.utils.actions.ShortcutBinder;
import t3.utils.widgets.SwtUtils;
import t3.utils.dock.tabs.ExecutionContext;

/** 
 * Builds the "Document" menu and updates its items before the menu is shown.
 * The menu contains two sections divided by a separator:<br>
 * <br>
 * <  Section 1 - Commands that affect individual fields of the document.<br>
 * <  Section 2 - Commands that affect the whole document.
 */
public class DocumentMenuController 
{
	@NotNull private final AppWindow appWindow;
	@NotNull private final Menu menu;
	@NotNull private final Supplier windowSupplier;
		
	/********************************************************************************************* 
	 * Constructor; retains references to the application objects that are needed to build the
	 * "Document" menu.
	 * <br><br>
	 * @param appWindow The application window that owns this document menu.
	 * @param menu The menu to which the "Document" menu is added.
	 * @param defaultWindowSupplier Supplies the current execution context, or null if there
	 * is none.
	 ********************************************************************************************/
	DocumentMenuController(final AppWindow appWindow, @NotNull final Menu menu, 
											final Supplier defaultWindowSupplier)
	{
		this.appWindow = appWindow;
		this.menu = menu;
		this.windowSupplier = defaultWindowSupplier;
	}
	

	/********************************************************************************************* 
	 * Creates the "Document" sub-menu with its field and document commands.
	 ********************************************************************************************/
	void attachDocumentMenu() 
	{
		// The field commands come first, then, after a separator, the commands that act on
		// the whole document.
		@NotNull final Menu docMenu = MenuBuilder.createSubMenu(menu, "Docu&ment");
		// Field commands are created before the separator and the document commands, so they sit
		// in the first section of the menu.
		@NotNull final FieldMenuItems fItems = createFieldMenu(docMenu);
		MenuUtil.addSeparatorIfNeeded(docMenu);
		// Both item groups are kept so the show listener can relabel and enable them each time the
		// menu opens.
		@NotNull final DocumentMenuItems dItems = createDocumentMenu(docMenu);

		// Attach a listener that updates the labels and the enabled state of the items
		// whenever the menu is about to be shown.
		docMenu.addMenuListener(new MenuShowListener(this, docMenu, dItems, fItems));
	}

	
	/********************************************************************************************* 
	 * Creates the part of the "Document" menu that is used to perform operations on an entire
	 * document.
	 * <br><br>
	 * @param menu The "Document" menu.
	 * <br><br>
	 * @return the created document menu items.
	 ********************************************************************************************/
	@NotNull
	private DocumentMenuItems createDocumentMenu(final Menu menu)
	{
		// All three document items use the same trailing argument of 8 when they are built.
		final ActionMenuItem viewJsonItem = MenuBuilder.createItem(
								menu, "Vie&w Document (JSON)...", this::viewDocumentJson, 8);

		final ActionMenuItem editJsonItem = MenuBuilder.createItem(
								menu, "Edit Document (&JSON)...", this::editDocumentJson, 8);

		// Separate the JSON commands from the delete command.
		MenuUtil.addSeparatorIfNeeded(menu);

		final ActionMenuItem deleteDocItem = MenuBuilder.createItem(
											menu, "&Delete Document", this::removeDocument, 8);

		// The item order passed here must match the DocumentMenuItems constructor: view, edit,
		// then delete.
		return new DocumentMenuItems(viewJsonItem, editJsonItem, deleteDocItem);
	}

	
	/********************************************************************************************* 
	 * Forwards the "Edit Document (JSON)" command to the current document view.
	 ********************************************************************************************/
	private void editDocumentJson()
	{
		@Nullable final DocumentViewBase docsView = getDocsView();
		
		if (docsView != null)
			docsView.onRefreshTree();
	}

	
	/********************************************************************************************* 
	 * Forwards the "View Document (JSON)" command to the current document view.
	 ********************************************************************************************/
	private void viewDocumentJson()
	{		
		@Nullable final DocumentViewBase docsView = getDocsView();
		
		if (docsView != null)
			docsView.onLoad();
	}

	
	/********************************************************************************************* 
	 * Creates the menu items that represent operations on a particular field located inside a 
	 * document.
	 * <br><br>
	 * @param menu The "Document" menu to which the items should be attached.
	 * <br><br>
	 * @return the created menu items.
	 ********************************************************************************************/
	@NotNull
	private FieldMenuItems createFieldMenu(final Menu menu) 
	{
		// Create the menu-item for editing the value of the selected cell.
		final ActionMenuItem editFieldItem = MenuBuilder.createItemIfPermitted(menu, 
												"&Edit Value / Type...", AppFeature.EDIT_VALUE_TYPE, 
												() -> editValueOrType(getDocsView()));
		
		// Create the menu-item for removing a field or an array element.
		final ActionMenuItem removeFieldItem = MenuBuilder.createItemIfPermitted(menu, 
									"Re&move Field", AppFeature.REMOVE_FIELD, this::removeField);
		

		// Create the menu-item for renaming a field.
		final ActionMenuItem renameFieldItem = MenuBuilder.createItemIfPermitted(menu, 
										"Re&name Field...", AppFeature.RENAME_FIELD, this::renameField);
		
		
		// Create the menu-item for the "Add Field..." command.
		final ActionMenuItem addFieldItem = MenuBuilder.createItemIfPermitted(menu, 
											"&Add Field/Value...", AppFeature.ADD_FIELD, this::addField);
		
		// Any of these items may be absent when its feature is not permitted; the update methods
		// pass them to SwtUtils and ShortcutBinder without checking them here.
		return new FieldMenuItems(editFieldItem, removeFieldItem, renameFieldItem, addFieldItem);
	}

	
	/********************************************************************************************* 
	 * Returns the document view of the current execution context.
	 * <br><br>
	 * @return the current document view, or null if there is no current execution context.
	 ********************************************************************************************/
	@Nullable
	final DocumentViewBase getDocsView()
	{
		// The supplier is called twice, so a supplier that changes between the calls can hand a
		// null context to getDocumentView.
		if (null != windowSupplier.get())
			return appWindow.getDocumentView((ExecutionContext) windowSupplier.get());
		
		// No current execution context means no document view; every command handler does nothing
		// in that case.
		return null; 
	}
	

	/********************************************************************************************* 
	 * Forwards the "Rename Field" command to the current document view.
	 ********************************************************************************************/
	private void renameField() 
	{ 
		final DocumentViewBase docsView = getDocsView();
		
		if (docsView != null)
			docsView.onDeselectAll();
	}
	

	/********************************************************************************************* 
	 * Removes the selected field or array element, if the current selection permits it.
	 ********************************************************************************************/
	private void removeField()
	{
		// Forward the "Remove Field" command to the current docsView tab.
		final DocumentViewBase docsView = getDocsView();
		
		if (docsView != null)
		{
			// The flags are read again when the command runs, not taken from the moment the menu
			// was shown, so a keyboard shortcut acts on the current selection.
			final ColumnFlags columnFlags = docsView.currentMenuState();
			
			if (columnFlags.hasRemoveField() || columnFlags.hasRemoveElement())
				docsView.onRemoveField();
		}
	}


	/********************************************************************************************* 
	 * Either edits the selected value or adds a new value, depending on the current selection.
	 * <br><br>
	 * @param docsView The current document view, may be null.
	 ********************************************************************************************/
	private void editValueOrType(final DocumentViewBase docsView)
	{
		if (docsView != null)
		{
			final ColumnFlags menuState = docsView.currentMenuState();
			
			final boolean editElement = menuState.hasEditValue();
			// Editing wins over inserting; insertValue is only true when no value can be edited.
			final boolean insertValue = !editElement && menuState.hasAddNewValue();

			if (editElement)
				docsView.onFilter();
			else if (insertValue)
				docsView.onEditField();
		}
	}


	/********************************************************************************************* 
	 * Adds a field, an array element or a column, depending on the current selection.
	 ********************************************************************************************/
	private void addField()
	{
		final DocumentViewBase docsView = getDocsView();
		
		if (docsView != null)
		{
			final ColumnFlags menuState = docsView.currentMenuState();
			
			// The first flag that holds decides the action, in the order field, element, column;
			// the same order picks the label in updateAddFieldItem.
			if (menuState.hasAddKey()) 			// add field or value.
				docsView.onAddField();
			
			else if (menuState.hasAddElement()) 	// add element.
				docsView.addFieldOrElement();
			
			else if (menuState.hasAddColumn()) 		// add field (column).
				docsView.onAddFieldDialog();
		}

	}
	
	
	/********************************************************************************************* 
	 * Deletes the current document, or the selected items if several are selected.
	 ********************************************************************************************/
	private void removeDocument() 
	{ 
		final DocumentViewBase docsView = getDocsView();

		if (docsView != null)
		{
			final ColumnFlags columnFlags = docsView.currentMenuState();
			
			// Deleting the document takes priority over deleting a multi-selection, matching the
			// label order in updateMenuState.
			if (columnFlags.hasDeleteDoc()) 				// Delete Document
				docsView.onExpand();
			
			else if (columnFlags.hasRemoveMultiple()) 	// Delete Selected Items (multi-select)
				docsView.onRemoveDocument();
		}
	}

		
	/********************************************************************************************* 
	 * Prepares the document menu for display.
	 *  
	 * @param dItems The items that act on the whole document.
	 * @param fItems The items that act on single fields.
	 * @param menuState The state of the current selection.
	 * @param enableAll false if the commands that change data should be disabled.
	 ********************************************************************************************/
	final void updateMenuState(
			final DocumentMenuItems dItems, final FieldMenuItems fItems, 
			final ColumnFlags menuState, final boolean enableAll)
	{
		// The delete item's label and accelerator follow the selection: the single-document label,
		// the multi-selection label, or disabled when neither applies.
		if (menuState.hasDeleteDoc()) 						// a document can be deleted
		{
			dItems.getDeleteItem().setText("De&lete Document");
			ShortcutBinder.setMenuAccelerator(
								dItems.getDeleteItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
			dItems.getDeleteItem().setEnabled(enableAll);
			
			// The remove-field accelerator is bound in this branch and the last one, but not when
			// several items are selected.
			ShortcutBinder.setMenuAccelerator(fItems.getRemoveFieldItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
		}
		
		else if (menuState.hasRemoveMultiple())				// several items selected
		{
			// The label text is left unchanged by the final branch, so a disabled item keeps
			// whichever label was set last.
			dItems.getDeleteItem().setText("Delete Se&lected Items");
			ShortcutBinder.setMenuAccelerator(
							dItems.getDeleteItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS);
			dItems.getDeleteItem().setEnabled(enableAll);
		}
		else
		{
			ShortcutBinder.setMenuAccelerator(
										dItems.getDeleteItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT);
			dItems.getDeleteItem().setEnabled(false);
			
			ShortcutBinder.setMenuAccelerator(fItems.getRemoveFieldItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_REMOVE_FIELD);
		}
		
		// "Edit Document (JSON)..." menu command.
		dItems.getEditJsonItem().setEnabled(menuState.hasEditJson() && enableAll);
		ShortcutBinder.setMenuAccelerator(dItems.getEditJsonItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT);
		
		// "View Document (JSON)..." menu command.
		dItems.getViewJsonItem().setEnabled(menuState.hasViewJson());
		ShortcutBinder.setMenuAccelerator(dItems.getViewJsonItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT);

		
		// -------- "Add Field / Add Value ..." section --------
		
		SwtUtils.setMenuItemEnabled(fItems.getAddFieldItem(), enableAll);
		
		// This must run after the enable call above: with no add flag set it disables the item,
		// overriding enableAll.
		updateAddFieldItem(fItems, menuState);
		
		// -------- "Remove Field / Delete" section --------

		updateRemoveFieldItem(fItems, menuState, enableAll);

		// -------- "Rename Field" section --------

		SwtUtils.setMenuItemEnabled(fItems.getRenameFieldItem(), menuState.hasRenameKey() && enableAll);
		ShortcutBinder.setMenuAccelerator(fItems.getRenameFieldItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_RENAME_FIELD);

		// -------- "Edit Field / Edit Value" section --------
		updateEditValueItem(fItems, menuState, enableAll);
	}

	
	/********************************************************************************************* 
	 * Updates the menu text "Edit Value / Type", "Add New Value", or grays the entry, according
	 * to the nature of the current cell selection(s).
	 * <br><br>
	 * @param fItems The field menu items.
	 * @param menuState The state of the current selection.
	 * @param enableAll false if the item should be disabled.
	 ********************************************************************************************/
	private void updateEditValueItem(
			final FieldMenuItems fItems, final ColumnFlags menuState, final boolean enableAll)
	{
		// The accelerator is bound even when the item ends up disabled.
		ShortcutBinder.setMenuAccelerator(fItems.getEditValueItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_EDIT_VALUE);
		
		if (menuState.hasEditValue())
		{
			SwtUtils.setMenuItemEnabled(fItems.getEditValueItem(), enableAll);
			SwtUtils.setMenuItemText(fItems.getEditValueItem(), "&Edit Value / Type...");
		}
		else if (menuState.hasAddNewValue())
		{
			SwtUtils.setMenuItemEnabled(fItems.getEditValueItem(), enableAll);
			SwtUtils.setMenuItemText(fItems.getEditValueItem(), "Add N&ew Value...");
		}
		
		else
		{
			// The text is not reset here; the disabled item keeps its previous label.
			SwtUtils.setMenuItemEnabled(fItems.getEditValueItem(), false);
		}
	}
	

	/********************************************************************************************* 
	 * Updates the menu text "Remove Field", "Remove Element", or grays the entry, according to the
	 * nature of the current cell selection(s).
	 * <br><br>
	 * @param fItems The field menu items.
	 * @param menuState The state of the current selection.
	 * @param enableAll false if the item should be disabled.
	 ********************************************************************************************/
	private void updateRemoveFieldItem(
			final FieldMenuItems fItems, final ColumnFlags menuState, final boolean enableAll)
	{
		if (menuState.hasRemoveField())
		{
			SwtUtils.setMenuItemEnabled(fItems.getRemoveFieldItem(), enableAll);
			SwtUtils.setMenuItemText(fItems.getRemoveFieldItem(), "Re&move Field");
		}
		else if (menuState.hasRemoveElement())
		{
			SwtUtils.setMenuItemEnabled(fItems.getRemoveFieldItem(), enableAll);
			SwtUtils.setMenuItemText(fItems.getRemoveFieldItem(), "Re&move Element");
		}
		else
		{
			// The label is left as it was when neither removal is possible.
			SwtUtils.setMenuItemEnabled(fItems.getRemoveFieldItem(), false);
		}
	}

	
	/********************************************************************************************* 
	 * Updates the menu text "Add Field", "Add Element", or grays the entry, according to the
	 * nature of the current cell selection(s).
	 * <br><br>
	 * @param fItems The field menu items.
	 * @param menuState The state of the current selection.
	 ********************************************************************************************/
	private void updateAddFieldItem(
			final FieldMenuItems fItems, final ColumnFlags menuState)
	{
		// Only the fallback branch touches the enabled state; the other branches keep what
		// updateMenuState set from enableAll.
		ShortcutBinder.setMenuAccelerator(fItems.getAddFieldItem(), ShortcutAction2.MAIN_MENU_DOCUMENT_ADD_FIELD);
		
		if (menuState.hasAddKey())
		{
			SwtUtils.setMenuItemText(fItems.getAddFieldItem(), "&Add Field/Value...");
		}
		else if (menuState.hasAddElement())
		{
			SwtUtils.setMenuItemText(fItems.getAddFieldItem(), "&Add Element...");
		}
		else if (menuState.hasAddColumn())
		{
			SwtUtils.setMenuItemText(fItems.getAddFieldItem(), "&Add Field (Column)...");
		}
		else
		{
			SwtUtils.setMenuItemEnabled(fItems.getAddFieldItem(), false);
		}
	}
}
