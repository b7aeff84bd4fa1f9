/*
 * Dialog for choosing a new key combination for one shortcut action. Key events from both the
 * container and a read-only text field go to a ShortcutKeyListener. Using the current selected
 * value, updateConflicts lists every other visible action already bound to that combination and
 * enables OK once a combination is present. OK starts disabled, and getSelected exposes the chosen
 * combination.
 */
package t3.utils.gui.settings;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.actions.KeyCombination;
import app.utils.actions.ShortcutAction2;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class ShortcutDialog extends BaseDialog2 {
	private final ShortcutAction2 shortcut;
	/**
	 * Null until a combination is set; while null, OK stays disabled and findConflicts returns an
	 * empty list.
	 */
	KeyCombination selected;
	Text shortcutText;
	private Composite conflictPanel;
	private Label conflictLabel;

	final KeymapEditor owner;

	protected ShortcutDialog(final KeymapEditor owner, final Shell parentShell, final ShortcutAction2 action) {
		super(parentShell);
		this.owner = owner;
		shortcut = action;
		setTitle("Add shortcut for " + action.getDescription());
	}

	/**
	 * Open to the key listener, which enables OK once a key combination is complete.
	 */
	@Override
	protected Button getButton(int id) {
		return super.getButton(id);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.create().margins(10, 10, 10, 0).spacing(10, 10).build());
		container.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		new Label(container, SWT.WRAP).setText("Choose a new shortcut. Once you have decided, press OK to confirm.");

		// Read-only, so key presses are not inserted as text and only reach the attached key
		// listener.
		shortcutText = new Text(container, SWT.READ_ONLY | SWT.CENTER | SWT.BORDER);
		shortcutText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		var listener = new ShortcutKeyListener(this);
		// Registered on both the container and the field, so key presses reach it whichever of the
		// two has focus.
		container.addKeyListener(listener);
		shortcutText.addKeyListener(listener);

		// Keep Tab, Escape and the like from leaving the field so they can be recorded as shortcuts
		container.addTraverseListener(e -> e.doit = false);
		shortcutText.addTraverseListener(e -> e.doit = false);

		conflictPanel = new Composite(container, SWT.NONE);
		conflictPanel.setLayout(GridLayoutBuilder.create().columns(2).build());
		// A height hint of 0 collapses the hidden panel, so it takes no space until a conflict
		// appears.
		conflictPanel.setLayoutData(LayoutDataBuilder.create().grab(true, true).hint(-1, 0).build());
		conflictPanel.setVisible(false);

		new Label(conflictPanel, SWT.NONE).setImage(IconRegistry2.getIcon(GuiIcon.Warning));
		new Label(conflictPanel, SWT.NONE).setText("Already assigned to:");
		conflictLabel = new Label(conflictPanel, SWT.NONE);
		conflictLabel.setLayoutData(LayoutDataBuilder.createLabel().span(2, 1).build());

		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		getButton(IDialogConstants.OK_ID).setEnabled(false);
	}

	final void updateConflicts() {
		var conflicts = findConflicts();
		// Each conflict becomes one line, " - description (category path)". Ampersands are doubled
		// because SWT labels treat a single & as a mnemonic marker.
		conflictLabel.setText(conflicts.stream() //
				.map(p -> " - " + p.getDescription() + " (" + KeymapEditor.pathText(p.getCategory()) + ")") //
				.map(s -> s.replace("&", "&&")).collect(Collectors.joining("\n")));
		// Switching the hint between 0 and -1 (default size) collapses or restores the panel, and
		// the parent layout then reflows the dialog.
		conflictPanel.setLayoutData(
				LayoutDataBuilder.create().grab(true, true).hint(-1, conflicts.isEmpty() ? 0 : -1).build());
		conflictPanel.setVisible(!conflicts.isEmpty());
		conflictPanel.getParent().layout(true, true);
		updateButtons();
	}

	/**
	 * OK is enabled once a key combination has been recorded.
	 */
	private void updateButtons() {
		var okButton = getButton(IDialogConstants.OK_ID);
		// getButton returns null before the button bar exists, and the button may already be
		// disposed, so both cases are skipped.
		if (okButton != null && !okButton.isDisposed()) {
			okButton.setEnabled(selected != null);
		}
	}

	public KeyCombination getSelected() {
		return selected;
	}

	public List<ShortcutAction2> findConflicts() {
		if (selected == null) {
			return Collections.emptyList();
		}

		// Skips this dialog's own action and all hidden actions. Any other action whose stored
		// bindings contain the selected combination is returned; for example, if Ctrl+S is chosen
		// and another visible action is bound to Ctrl+S, that action is returned.
		return Arrays.stream(ShortcutAction2.values()).filter(p -> p != shortcut)
				.filter(Predicate.not(ShortcutAction2::isHidden))
				.filter(p -> owner.shortcutStore.bindingsFor(p).contains(selected)).collect(Collectors.toList());
	}

}
