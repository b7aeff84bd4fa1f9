/*
 * Shows a list of access entries as tree rows with an avatar column, an access-level column and,
 * when this editor's own level is ADMIN or not given, a revoke column, plus a context menu whose
 * items populateMenu builds. setEntries stores the backing list and rebuilds the displayed array
 * through updateEntries, which search also uses to show a filtered subset while accessList stays
 * intact. Revoking removes the row from the backing list, hands the whole list to the change
 * listener, then redraws. An optional FilterPanel, created only when a second parent composite is
 * given, drives search, reset and state through the ViewActions methods.
 */
package app.sharing.roles;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;

import app.model.AccessRole;
import app.utils.TreeTypePanel;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.FilterPanel;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import app.utils.gui.ViewActions;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.treeview.DelegatingLabelProvider;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class AccessListEditor extends TreeTypePanel implements ViewActions {

	/**
	 * Backing list of AccessRow values, raw-typed and cast at use; search filters from it without
	 * changing it, while revokeAccess removes rows from it directly, so the caller's list is
	 * changed in place.
	 */
	private List accessList;
	final AccessRole accessLevel;
	private FilterPanel treeWidget = null;
	
	/**
	 * Rows currently shown in the viewer, which may be a filtered subset of accessList; it starts
	 * as an empty array, so updateEntries(null) never returns null.
	 */
	private AccessRow entries[] = new AccessRow[0];
	/**
	 * Receives the whole backing list after a revoke; revokeAccess calls it without a null check,
	 * so it needs setting before any row can be revoked.
	 */
	private Consumer changeListener;
	final Image expandIcon;
	final Image deleteIcon;

	public AccessListEditor(Composite parent, AccessRole accessLevel, List accessList) {
		this(parent, null, accessLevel, accessList);
	}
	
	/**
	 * setEntries must run before createColumns, which builds nothing when accessList is null, so a
	 * null list leaves the viewer without these columns or a context menu; treeWidget is still
	 * null at that point, so no search runs during construction.
	 */
	public AccessListEditor(Composite parent, Composite parentMaybe, AccessRole accessLevel, List accessList) {

		super(parent);
		
		this.accessLevel = accessLevel;
		expandIcon = IconRegistry2.getIcon(GuiIcon.ExpandDown);
		deleteIcon = IconRegistry2.getIcon(GuiIcon.Delete);
		

		setEntries(accessList);

		createColumns();

		// Without a second parent there is no FilterPanel, and setState, reset, canPaste and
		// isEditable then do nothing or return false.
		if (parentMaybe != null) {
			treeWidget = createTreeWidget(parentMaybe);
		}
	}

	@Override
	public void setEnabled(boolean enable) {
		super.setEnabled(enable);
		treeViewer.getTree().setEnabled(enable);
	}
	
	public void setEntries(List entries) {
		accessList = entries;
		updateEntries(accessList);
		// Runs the filter panel's search again so any find text stays applied to the new list.
		if (!SwtUtils.isWidgetDisposedOrNull(treeWidget)) {
			treeWidget.searchNow();
		}
	}

	/**
	 * Null input keeps the current rows and returns them; otherwise the list is copied into a
	 * fresh AccessRow array, where an element of another type raises ArrayStoreException, and set
	 * as the viewer input, e.g. a three-row list yields length 3.
	 */
	public AccessRow[] updateEntries(List accessList) {
		if (accessList == null) {
			return entries;
		}
		entries = (AccessRow[]) accessList.toArray( length -> new AccessRow[length]);
		
		TreeViewer tv = getViewer();
		if (tv != null) {
			tv.setInput(entries);
		}
		return entries;
	}

	private FilterPanel createTreeWidget(Composite commonParent) {

		FilterPanel node = new FilterPanel(commonParent, SWT.NONE, this, false, false, false, true);
		node.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		node.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		// Starts the panel in the state setState(true, false) would set, without the relayout that
		// setState adds.
		node.toggle(true, false);

		return node;
	}


	protected void createColumns() {
		if (accessList == null) {
			return;
		}

		// Weights are relative: with all four columns they are 80, 13, 20 and 10 out of 123, so
		// the type column gets about 65 percent of the width.
		columnLayout.setColumnData(typeColumn.getColumn(), new ColumnWeightData(80));
		
		// Person image
		TreeViewerColumn userImgColumn = new TreeViewerColumn(treeViewer, SWT.NONE, 0);
		// Index 0 puts the avatar column before the type column that already exists.
		columnLayout.setColumnData(userImgColumn.getColumn(), new ColumnWeightData(13));
		userImgColumn.setLabelProvider(new InitialsAvatarLabelProvider(this, new DelegatingLabelProvider(new ColumnLabelProvider())));
		
		// Access combo
		RoleEditingSupport editingSupport = new RoleEditingSupport(this);
		TreeViewerColumn accessColumn = new TreeViewerColumn(treeViewer, SWT.NONE);
		columnLayout.setColumnData(accessColumn.getColumn(), new ColumnWeightData(20));
		
		accessColumn.getColumn().setText("Access");
		accessColumn.setEditingSupport(editingSupport);
		// Each label provider gets its own one-element Rectangle array, so the access and revoke
		// columns never share one slot.
		final Rectangle currentRect[] = new Rectangle[1];
		accessColumn.setLabelProvider(new UserRoleLabelProvider(this, new DelegatingLabelProvider(new ColumnLabelProvider()), currentRect, editingSupport));
		
		if (accessLevel == null || accessLevel == AccessRole.ADMIN) {
			TreeViewerColumn showInMenu = new TreeViewerColumn(treeViewer, SWT.NONE);
			columnLayout.setColumnData(showInMenu.getColumn(), new ColumnWeightData(10));
			Rectangle currentRect2[] = new Rectangle[1];
			showInMenu.setLabelProvider(new EditButtonLabelProvider(this, new DelegatingLabelProvider(new ColumnLabelProvider()), editingSupport, currentRect2));
	
			// bind editing support
			showInMenu.setEditingSupport(new RevokeAccessEditingSupport(this, getViewer()));
		}

		// The context menu is attached only here, after the columns exist.
		attachContextMenu();
	}

	/**
	 * True when id holds any character other than an ASCII letter, digit or space, e.g. "Ann 2"
	 * gives false and "ann_2" gives true; an empty id gives false, and the pattern is compiled
	 * again on every call.
	 */
	final boolean hasInvalidCharacters(String id) {
		// FIXME total hack to filter
		Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
		Matcher m = p.matcher(id);
		return m.find();
	}

	@Override
	protected Color getItemForeground(Object element) {
		// Shared rows use dark gray as normal text, while the selected-foreground override below
		// uses it for rows that are not shared.
		if (element instanceof AccessRow && ((AccessRow)element).isShared()) {
			return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
		}
		return super.getItemForeground(element);
	}
	
	@Override
	protected Color getSelectedForeground(Object element) {
		if (element instanceof AccessRow && !((AccessRow)element).isShared()) {
			return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
		}
		return super.getSelectedForeground(element);
	}
	
	@Override
	protected Font getItemFont(Object element) {
		// Rows with a non-empty hint get the team-sharing email font; getHint must not return null
		// here or in search.
		if (element instanceof AccessRow && !((AccessRow)element).getHint().isEmpty()) {
			return FontManager.getFontForDisplay(FontKeys.TEAMSHARING_EMAIL_FONT, Display.getDefault());
		}
		return super.getItemFont(element);
	}
	
	public void setChangeListener(Consumer listener) {
		this.changeListener = listener;
	}


	public void attachContextMenu() {
		Tree control = getViewer().getTree();
		Menu menu = new Menu(control);
		control.setMenu(menu);
		menu.addMenuListener(new ContextMenuListener(this, menu));
	}
	
	public void hideMenu(Menu menu) {
			menu.setVisible(false);
	}

	/**
	 * Old items are disposed first so each rebuild starts from an empty menu; the change-level
	 * cascade is always added with ADMIN, READWRITE and READONLY in that order, and the revoke
	 * item only when the first selected row passes canRevoke.
	 */
	protected void populateMenu(Menu menu) { 
		
		final MenuItem[] items = menu.getItems();
		for (MenuItem item : items) {
			item.dispose();
		}

		Menu subMenu = createSubMenu(menu, "&Change access level");

		// build the sub menu
		addLevelItem(subMenu, AccessRole.ADMIN);
		addLevelItem(subMenu, AccessRole.READWRITE);
		addLevelItem(subMenu, AccessRole.READONLY);

		// An empty selection gives null, which fails the instanceof test, so no revoke item is
		// added.
		Object element = ((TreeSelection)getViewer().getSelection()).getFirstElement();
		if (element instanceof AccessRow) {
			final AccessRow row = (AccessRow) element;
			if (canRevoke(row)) {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText("&Revoke access");
				// revokeAccess checks canRevoke again at click time.
				item.addListener(SWT.Selection, e -> revokeAccess(row));
			}
		}
	}

	/**
	 * The row is removed from the backing list by equals, the listener gets the full list, and the
	 * viewer is reset to all remaining rows, so a filtered view is replaced by the unfiltered one.
	 */
	final void revokeAccess(AccessRow row) {
		if (canRevoke(row)) {
			accessList.remove(row);
			changeListener.accept(accessList);
			updateEntries(accessList);
		}
	}
	
	/**
	 * Rows that are not ADMIN are always revocable; an ADMIN row only when some other row is both
	 * shared and ADMIN. With A a shared admin and B an unshared admin, B can be revoked because A
	 * remains, but A cannot because B is not shared.
	 */
	final boolean canRevoke(AccessRow row) {
		if (row.getWizard() != AccessRole.ADMIN) {
			return true;
		}
		for (AccessRow accessRow : (List<AccessRow>)accessList) {
			if (!Objects.equals(row, accessRow)) {
				if (accessRow.isShared() && accessRow.getWizard() == AccessRole.ADMIN) {
					return true;
				}
			}
		}
		return false;
	}
	
	protected static Menu createSubMenu(Menu menu, String label) {

		// add a cascade item to push the sub menu
		MenuItem cascadeItem = new MenuItem(menu, SWT.CASCADE);
		cascadeItem.setText(label);

		// create the sub menu
		Menu subMenu = new Menu(menu.getShell(), SWT.DROP_DOWN);
		cascadeItem.setMenu(subMenu);

		return subMenu;
	}

	protected MenuItem addLevelItem(Menu subMenu, AccessRole role) {
		// The leading ampersand makes the role name's first character the item's mnemonic.
		MenuItem dbItem = createMenuItem(subMenu, "&" + role.getDisplayName());
		dbItem.addSelectionListener(new ApplySelectionListener(this, role));

		return dbItem;
	}

	private static ActionMenuItem createMenuItem(Menu menu, String text) {
		ActionMenuItem dbItem = new ActionMenuItem(menu, SWT.PUSH);
		dbItem.setText(text);

		return dbItem;
	}


	// External API

	@Override
	public void setState(boolean r, boolean w) {
		// Without a filter panel this does nothing; otherwise the panel is toggled and laid out
		// again.
		if (SwtUtils.isWidgetDisposedOrNull(treeWidget)) {
			return;
		}
		treeWidget.toggle(r, w);
		treeWidget.updateLayout();
	}

	@Override
	public int search(String criteria, boolean matchCase, boolean regex) {
		
		// With matchCase false both the criteria and the names are lowercased before comparing.
		// Emails are always lowercased.
		String cmp = matchCase ? criteria : criteria.toLowerCase();
		// The regex flag is not used; a row matches when cmp is a substring of its label, or of
		// its lowercased hint when that is non-empty. With matchCase false, "Ann" becomes "ann"
		// and matches a label "Joanna"; an empty criteria matches every row. Only the displayed
		// array changes, and its length is returned.
		List results = (List) accessList.stream().filter(
				row -> (matchCase ? ((AccessRow)row).getLabel() : ((AccessRow)row).getLabel().toLowerCase()).contains(cmp) || (!((AccessRow)row).getHint().isEmpty() && ((AccessRow)row).getHint().toLowerCase().contains(cmp))).
				collect(Collectors.toList());
		
		return updateEntries(results).length;
	}

	@Override
	public void reset() {
		if (SwtUtils.isWidgetDisposedOrNull(treeWidget)) {
			return;
		}
		// Only clears find text; the rows are not restored here.
		if (treeWidget.hasFindText()) {
			treeWidget.clearFindText();
		}
	}

	@Override
	public boolean hasItem(int id) {
		return true;
	}

	@Override
	public void clear() {
		// not applicable
	}

	@Override
	public boolean canUndo() {
		return false;
	}

	@Override
	public void selectAll() {
		// not applicable
	}

	
	@Override
	public void copy() {
		// not applicable
	}

	@Override
	public boolean canPaste() {
		if (SwtUtils.isWidgetDisposedOrNull(treeWidget)) {
			return false;
		}
		// Paste is offered only while the filter panel holds find text.
		return treeWidget.hasFindText();
	}

	@Override
	public String getFilter() {
		return "";
	}
	
	@Override
	public void attachMenu(Menu menu) {
		// not applicable
	}
	
	@Override
	public void setEditable(boolean editable) {
		// Turning editing off resets the view to the full backing list; turning it on changes
		// nothing.
		if (!editable) {
			updateEntries(accessList);
		}
	}
	
	@Override
	public boolean isEditable() {
		if (SwtUtils.isWidgetDisposedOrNull(treeWidget)) {
			return false;
		}
		return treeWidget.isActive();
	}

	@Override
	public boolean canSelectAll() {
		return isDisposed();
	}



}
