/*
 * Edits a saved history item in a dialog that lays out a name field, a location combo, a target
 * picker and an editor chosen by the item's runtime type. On Save it rebuilds an item from those
 * widgets and applies it through the item's ResourceRegistry. create() must run super.create()
 * first, since that builds the widgets it then fills. The save checks run later on the display's
 * event queue, and the dialog closes only after a successful edit, a delete, or an unchanged item.
 * The outcome is kept in result for showAndGetResult and getResult.
 */
package t3.utils.querydialog;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bson.types.ObjectId;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountDetails;
import t3.common.account.AccountManager;
import t3.eldanex.gui.actions.AppRuntimeException;
import t3.eldanex.gui.actions.TargetPicker;
import t3.eldanex.gui.aggregation.AggregationStageEntry;
import t3.eldanex.gui.intellishell.ScriptHistoryEntry;
import eldanex.gui.recent.HistoryItem;
import eldanex.gui.recent.ResourceRegistry;
import t3.eldanex.gui.reschema.CollectionRef;
import t3.eldanex.gui.sqltab.SqlBookmark;
import app.model.ShareableResource;
import app.cache.FolderCache;
import app.cache.ResourceCache;
import app.sharing.invites.ShareItem;
import app.utils.FeatureFlags;
import app.utils.connman.FolderComboHelper;
import app.utils.Platform2;
import t3.utils.history.BookmarkState;
import t3.utils.history.SaveChoice;
import t3.utils.history.QueryFolderDialogs;
import app.utils.connman.SaveLocationCombo;
import t3.utils.findquery.SavedQuery;
import app.utils.gui.FilterChangeListener;
import app.utils.gui.FilterTextBox;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class EditQueryDialog extends BaseDialog implements FolderComboHelper {
	/**
	 * Custom button id handled in buttonPressed; any other id, including OK and Cancel, goes to
	 * the base dialog.
	 */
	private static final int DELETE_BUTTON_ID = 102;

	private final HistoryItem item;

	private FilterTextBox nameField;

	private QueryEditor editor;
	private Combo locationCombo;
	private TargetPicker targetSelector;

	private boolean deleted = false;
	private final AtomicBoolean sharingRestricted = new AtomicBoolean(false);

	/**
	 * Starts as BOOKMARK_NOT_SAVED and keeps that value on cancel or when nothing changed;
	 * okPressed stores the applyEdit outcome and deleteItem stores BOOKMARK_DELETED.
	 */
	BookmarkState result = BookmarkState.BOOKMARK_NOT_SAVED;

	/**
	 * Fetched once when the dialog is constructed and handed to FolderComboHelper through
	 * getFolders.
	 */
	private final List listItems = ResourceRegistry.primary.listAll();

	public EditQueryDialog(Shell shell, HistoryItem item) {
		super(shell, "EditQueryDialog_", true);
		this.item = item;

		// With a null item the dialog is closed before any widgets exist.
		if (item == null) {
			Logger.warn("Editing item is null, closing tab");
			close();
		}

		setPreferredSize(600, 516);
	}

	@Override
	public void create() {
		super.create();
		populate(locationCombo, item.getShareItem());
		targetSelector.setMode(item.getResourceType());
		targetSelector.setTarget(item.getTarget());
	}

	public HistoryItem buildItem() throws Exception {
		String queryName = editor.textOrDefault(nameField);
		// The length check runs before trimming, so surrounding spaces count: 124 visible
		// characters plus two trailing spaces make 126 and are rejected, though the stored name
		// would be 124.
		if (queryName.length() > 125) {
			throw new AppRuntimeException(QueryFolderDialogs.nameTooLongMessage("query")); //$NON-NLS-1$
		}

		HistoryItem item = editor.createItem();
		item.setName(queryName.trim());

		ShareableResource parentFolder = getSelectedFolder(locationCombo);
		// With no folder selected, the parent id is stored as null.
		item.setParentId(parentFolder == null ? null : parentFolder.getMetadataUuid());

		CollectionRef target = targetSelector.getTarget();
		// A target without a connection id is ignored, leaving whatever target editor.createItem()
		// set.
		if (target != null && target.getConnectionId() != null) {
			item.setTarget(target);
		}
		return item;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite contents = (Composite)super.createDialogArea(parent);
		contents.setLayout(
				GridLayoutBuilder.withPlatformSpacing()
						.columns(2)
						.spacing(10, 10)
						.marginSize(10, 10)
						.build());
		contents.setLayoutData(
				LayoutDataBuilder.create()
						.grab(true, true)
						.build());

		// Traversing on plain Return presses the default button, Save; Ctrl+Return is left to the
		// focused control.
		contents.addTraverseListener(event -> {
			if (SWT.TRAVERSE_RETURN == event.detail &&
					(event.stateMask & SWT.CTRL) == 0) {
				// Plain Return (without Ctrl) performs the default traversal
				event.doit = true;
			}
		});

		// Each row spans both grid columns, so this call order is the top-to-bottom order on
		// screen; the name listener reads locationCombo, which exists by the time the user can
		// type.
		createNameField(contents, item.getName());
		createLocationField(contents);
		createTargetField(contents);
		createEditor(contents);

		return contents;
	}

	private void createEditor(Composite parent) {
		// Picks the editor by the item's runtime type; any other type only logs, leaving editor
		// null.
		if (item instanceof SavedQuery) {
			SavedQuery bookmark = (SavedQuery)item;
			editor = new FindQueryEditor(parent, bookmark);
		} else if (item instanceof SqlBookmark) {
			SqlBookmark bookmark = (SqlBookmark)item;
			editor = new SqlQueryEditor(parent, bookmark);
		} else if (item instanceof ScriptHistoryEntry) {
			ScriptHistoryEntry scriptBookmark = (ScriptHistoryEntry)item;
			editor = new ShellScriptEditor(parent, scriptBookmark);
		} else if (item instanceof AggregationStageEntry) {
			AggregationStageEntry scriptBookmark = (AggregationStageEntry)item;
			editor = new AggregationQueryEditor(parent, scriptBookmark);
		} else {
			Logger.warn("Bookmark edit content is not defined for given parent tab");
		}
	}

	public void createNameField(Composite parent, String queryName) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setLayoutData(
				LayoutDataBuilder.create()
						.alignment(SWT.LEFT, SWT.CENTER)
						.span(2, 1)
						.build());
		// A type title of Query gives the label Query name.
		nameLabel.setText(String.format("%s name", item.getTypeNames().getTitle()));
		nameField = new FilterTextBox(parent, queryName);
		nameField.setLayoutData(
				LayoutDataBuilder.create()
						.alignment(SWT.FILL, SWT.CENTER)
						.span(2, 1)
						.grab(true, false)
						.build());
		nameField.setText(queryName);
		nameField.addChangeListener((FilterChangeListener) this::updateOkButtonState);
	}

	private void updateOkButtonState() {
		ShareableResource location = getSelectedFolder(locationCombo);
		// sharingRestricted is shared with SaveLocationCombo, so the combo sees the same flag that
		// disables Save here. With team sharing on, it is set when the chosen folder is
		// read-only.
		sharingRestricted.set(FeatureFlags.TEAM_SHARING.isEnabled() && location != null && location.isReadOnly());

		Button okButton = getButton(OK);
		if (!SwtUtils.isWidgetDisposedOrNull(okButton)) {
			// Save needs an unrestricted folder, an enabled combo and a name that is not blank
			// after trimming.
			boolean enableButton = !sharingRestricted.get()
					&& locationCombo.isEnabled()
					&& !nameField.getOptionalText().orElse("").trim().isEmpty();

			// Disable unless saving would be permitted
			ShareableResource existingItem = Optional.ofNullable(item.getShareItem())
					.map(ShareItem::getObjectId)
					.map(ObjectId::toHexString)
					.map(ResourceCache.INSTANCE::getResource)
					.orElse(null);

			// existingItem is the cached shared resource behind the item, or null when the item
			// has no share item, object id or cache entry. When QueryFolderDialogs does not report
			// it as not editable, Save also needs account details and a lock on the resource held
			// by that account in its shared folder.
			if (!QueryFolderDialogs.isNotEditable(existingItem)) {
				AccountDetails accountDetails = AccountManager.INSTANCE.getAccountDetails();
				if (accountDetails == null) {
					enableButton = false;
				} else if (!QueryFolderDialogs.isLockOwnedBy(existingItem,
						FolderCache.INSTANCE.getSharedFolder(existingItem.getFolderId()), accountDetails)) {
					enableButton = false;
				}
			}

			okButton.setEnabled(enableButton);
		}
	}

	private void createLocationField(Composite parent) {
		Label locationLabel = new Label(parent, SWT.NONE);
		locationLabel.setText("Location");
		locationLabel.setLayoutData(
				LayoutDataBuilder.create()
						.alignment(SWT.FILL, SWT.FILL)
						.grab(true, false)
						.span(2, 1)
						.build());

		SaveLocationCombo saveLocationInvoker = new SaveLocationCombo(parent, sharingRestricted);
		locationCombo = saveLocationInvoker.getCombo();
		if (Platform2.isLinux()) {
			locationCombo.getParent().setLayoutData(LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.span(2, 1)
					.build());
		} else {
			locationCombo.setLayoutData(LayoutDataBuilder.create()
					.alignment(SWT.FILL, SWT.CENTER)
					.grab(true, false)
					.span(2, 1)
					.build());
		}
		// Changing the folder re-runs the Save checks, since a read-only folder must disable Save.
		locationCombo.addListener(SWT.Selection, event -> this.updateOkButtonState());
	}

	private void createTargetField(Composite parent) {
		Label targetLabel = new Label(parent, SWT.NONE);
		targetLabel.setText(String.format("%s target", item.getTypeNames().getTitle()));
		targetLabel.setLayoutData(
				LayoutDataBuilder.create()
						.alignment(SWT.FILL, SWT.FILL)
						.grab(true, false)
						.span(2, 1)
						.build());
		Composite targetSelectionComposite = new Composite(parent, SWT.NONE);
		targetSelectionComposite.setLayout(FormLayouts.createGridLayout(1));
		targetSelectionComposite.setLayoutData(
				LayoutDataBuilder.create()
					.grab(true, false)
					.span(2, 1)
					.build());
		// The picker sits in its own one-column composite spanning both dialog columns.
		targetSelector = new TargetPicker(targetSelectionComposite, item);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, DELETE_BUTTON_ID, "Delete", false);
		// Delete is always shown but enabled only for deletable items.
		getButton(DELETE_BUTTON_ID).setEnabled(item.isDeletable());

		// Save is the default button, so Return triggers it; Windows places it before Cancel,
		// other platforms after.
		if (Platform2.isWindows()) {
			createButton(parent, IDialogConstants.OK_ID, "&Save", true);
			createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
		} else {
			createButton(parent, IDialogConstants.CANCEL_ID, "&Cancel", false);
			createButton(parent, IDialogConstants.OK_ID, "&Save", true);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
			case DELETE_BUTTON_ID:
				deleteItem();
				break;

			default:
				// The base dialog routes OK to okPressed and Cancel to cancelPressed.
				super.buttonPressed(buttonId);
				break;
		}
	}

	@Override
	protected void okPressed() {
		HistoryItem builtItem;
		try {
			builtItem = buildItem();
		} catch (AppRuntimeException e) {
			// May get thrown from buildItem if the name is too long.
			Logger.error(e.getMessage(), e);
			MessageDialogs.showError(getShell(), "Query name is too long", e.getMessage());
			return;
		} catch (Exception e) {
			// Any other failure from the editor while building is shown with its message, and the
			// dialog stays open.
			Logger.error(e.getMessage(), e);
			MessageDialogs.showError(getShell(), "Invalid Query Input",
					"The query contains error(s). Please review the query content.\n\n" + e.getMessage());
			return;
		}

		if (builtItem.equals(item)) {
			// Nothing changed, so just close the dialog.
			close();
			return;
		}

		// The remaining steps run later through the display's event queue, so okPressed returns
		// with the dialog still open; every early return below leaves it open for the user to
		// change and retry.
		SwtUtils.asyncExecIfAlive(SwtUtils.getDisplay(), () -> {
			if (QueryFolderDialogs.getSaveOption(getShell(), item.getShareItem(), item.getTypeNames()) == SaveChoice.CANCEL) {
				return;
			}
			ResourceRegistry resourceKind = item.getResourceKind();
			ShareableResource existingResource = resourceKind.findResourceByName(
					builtItem.getName(), builtItem.getParentId());

			boolean continueSaving = true;
			// A clash is another resource with the same name in the same parent whose resource id
			// differs from the built item's id; keeping the item's own current name is no clash.
			if (existingResource != null && !builtItem.getId().toString().equals(existingResource.getMetadata().getResourceId())) {
				if (!QueryFolderDialogs.canEdit(existingResource)) {
					MessageDialogs.showError(getShell(),
							"Name already in use",
							String.format(
									"A %s of this type named \"%s\" already exists and is set to read-only, so it can't be\n" +
											"overwritten. Please choose a different name or folder.",
									item.getTypeNames(),
									builtItem.getName()));
					continueSaving = false;
				} else if (!MessageDialogs.confirmWithLabel(getShell(),
						"Name already in use",
						String.format(
								"A %s of this type named \"%s\" already exists. Do you want to overwrite it?",
								item.getTypeNames(),
								builtItem.getName()),
						"Overwrite")) {
					// this item will have unsaved state: even though it is not marked deleted, the save hasn't happened yet
					continueSaving = false;
				} else {
					// Saving proceeds only if saveAll on the clashing resource reports success.
					continueSaving = ResourceRegistry.saveAll(List.of(existingResource));
				}
			}

			if (!continueSaving) {
				return;
			}

			// applyEdit receives both the original and the rebuilt item and returns the state kept
			// in result.
			this.result = resourceKind.applyEdit(item, builtItem);

			if (this.result.isSaved()) {
				// Only now does the base class close the dialog with the OK return code.
				super.okPressed();
			} else {
				Logger.warn("Failed to edit query " + item.getName());
			}
		});
	}

	private void deleteItem() {
		// Items with no resource kind cannot be deleted, so the button does nothing.
		if (item.getResourceKind() == null) {
			return;
		}

		if (!MessageDialogs.confirmWithLabel(getShell(), "Confirm",
				String.format("Are you sure you want to delete the %s?",
						item.getTypeNames()), "Delete")) {
			return;
		}

		// Deletion goes through saveAll with the item's share item; on failure only a warning is
		// logged, and the dialog stays open with deleted still false.
		if (ResourceRegistry.saveAll(Collections.singletonList(item.getShareItem()))) {
			this.deleted = true;
			this.result = BookmarkState.BOOKMARK_DELETED;
			close();
		} else {
			Logger.warn("Failed to remove query named " + item.getName());
		}
	}

	public boolean isDeleted() {
		return deleted;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(String.format("Edit %s", item.getTypeNames()));
	}

	public BookmarkState showAndGetResult() {
		// result is read once open returns, so it reflects a save or delete only when open blocks
		// until the dialog closes.
		super.open();
		return result;
	}

	public BookmarkState getResult() { return this.result; }

	@Override
	public List getFolders() {
		return listItems;
	}
}
