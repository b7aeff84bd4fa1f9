/*
 * Shows a legend dialog of coloured sample labels, each pairing a comparison outcome's text with
 * its colour. The constructors choose which outcomes appear, either all of ComparisonOutcome or
 * only those given together with a window title. createDialogArea adds a label for each chosen
 * outcome in a fixed order, resolving colours from the current theme with system-colour fallbacks.
 * The button bar offers only a Close button.
 */
package t3.compare.ui;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.DiffState;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.LayoutDataBuilder;

public class InfoDialog extends BaseDialog2 {

	/**
	 * Resolved once at class initialization, with the current display's white as the fallback, so
	 * the class must first be used on a thread that has a Display.
	 */
	private static final Color matchFieldBackground = Theme.resolveColorFrom("primary-background",
			Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

	private String title = "Synchronize Documents";

	/**
	 * The outcomes to show. Labels appear in the order fixed by createDialogArea, not in the order
	 * of this set.
	 */
	private final Set categories;

	public InfoDialog(Shell parentShell) {
		super(parentShell);
		categories = EnumSet.allOf(ComparisonOutcome.class);
	}

	public InfoDialog(Shell parentShell, String title, ComparisonOutcome... outcomes) {
		super(parentShell);
		// Set.of throws if an outcome is duplicated or null.
		categories = Set.of(outcomes);
		this.title = title;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A single button, with OK_ID, marked as the default.
		createButton(parent, IDialogConstants.OK_ID, "Close", true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		var content = new SizedComposite(parent, SWT.NONE);

		var display = Display.getCurrent();

		if (categories.contains(ComparisonOutcome.DIFFERING)) {
			Label differingItemsLabel = new Label(content, SWT.NONE);
			differingItemsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
			differingItemsLabel.setText("Differing document/field pair");
			differingItemsLabel.setBackground(DiffState.differingColour);
			differingItemsLabel
					.setForeground(Theme.resolveColorFrom("text", display.getSystemColor(SWT.COLOR_BLACK)));
		}

		if (categories.contains(ComparisonOutcome.SOURCE_ONLY)) {
			Label sourceOnlyItemsLabel = new Label(content, SWT.NONE);
			sourceOnlyItemsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
			sourceOnlyItemsLabel.setText("Document/field with no target match");
			sourceOnlyItemsLabel.setBackground(DiffState.sourceOnlyColour);
			sourceOnlyItemsLabel
					.setForeground(Theme.resolveColorFrom("text", display.getSystemColor(SWT.COLOR_BLACK)));
		}

		if (categories.contains(ComparisonOutcome.TARGET_ONLY)) {
			Label targetOnlyItemsLabel = new Label(content, SWT.NONE);
			targetOnlyItemsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
			targetOnlyItemsLabel.setText("Document/field with no source match");
			targetOnlyItemsLabel.setBackground(DiffState.targetOnlyColour);
			targetOnlyItemsLabel
					.setForeground(Theme.resolveColorFrom("text", display.getSystemColor(SWT.COLOR_BLACK)));
		}

		// The match-fields sample gets a background only in a dark theme; otherwise only its text
		// colour sets it apart.
		if (categories.contains(ComparisonOutcome.MATCH_FIELDS)) {
			Label matchFieldsLabel = new Label(content, SWT.NONE);
			matchFieldsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
			matchFieldsLabel.setText("Match fields");
			if (ThemeSettings.instance.isDarkTheme()) {
				matchFieldsLabel.setBackground(matchFieldBackground);
			}
			matchFieldsLabel
					.setForeground(Theme.resolveColorFrom("dcs-match-field-text", display.getSystemColor(SWT.COLOR_BLUE)));
		}

		if (categories.contains(ComparisonOutcome.FIELDS_EXCLUDED)) {
			Label excludedFieldsLabel = new Label(content, SWT.NONE);
			excludedFieldsLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
			excludedFieldsLabel.setText("Fields excluded from the analysis");
			// The background falls back in two steps: tertiary-background first, then
			// dcs-field-excluded-background, then system gray.
			excludedFieldsLabel.setBackground(Theme.resolveColorFrom("tertiary-background",
					Theme.resolveColorFrom("dcs-field-excluded-background", display.getSystemColor(SWT.COLOR_GRAY))));
			excludedFieldsLabel.setForeground(display.getSystemColor(SWT.COLOR_DARK_GRAY));
		}

		if (categories.contains(ComparisonOutcome.NO_DIFF)) {
			Label equalityLabel = new Label(content, SWT.NONE);
			equalityLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
			equalityLabel.setText("No difference between source and target");
			equalityLabel.setBackground(
					Theme.resolveColorFrom("secondary-background", display.getSystemColor(SWT.COLOR_WHITE)));
			equalityLabel.setForeground(Theme.resolveColorFrom("text", display.getSystemColor(SWT.COLOR_BLACK)));
		}
		// The title goes on the shell that holds the content, which is the dialog window. Packing
		// then sizes the content to its preferred size.
		content.getShell().setText(title);
		content.pack();
		return content;
	}
}
