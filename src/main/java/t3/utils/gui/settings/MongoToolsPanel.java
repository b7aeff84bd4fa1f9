/*
 * Preference section for choosing the dump and restore tools. createContent builds a tools form
 * inside a padded composite, registers the text of each label and button in that form with
 * addItem, and then loads the form from the application properties through refresh. onShow writes
 * the form's default mode and both selected tools back to the properties, and resetToDefaults only
 * reloads them. toolsForm is created in createContent, so refresh and onShow need createContent to
 * have run first.
 */
package t3.utils.gui.settings;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import org.apache.commons.math3.util.Pair;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.connman.mongotools.MongoToolsContainer;
import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class MongoToolsPanel extends PreferenceSection {
	private MongoToolsContainer toolsForm;

	public MongoToolsPanel(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContent(Composite parent) {
		content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(-1, 10).build());
		content.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		toolsForm = new MongoToolsContainer(content);
		
		// register the texts of all labels and buttons nested in the form as items of this section
		Deque<Control> toolsFormFields = new ArrayDeque<>(Arrays.asList(toolsForm.getChildren()));
		// Breadth-first walk: pop takes from the front and nested children are appended at the
		// back; a composite is only descended into, and controls that are neither labels, buttons
		// nor composites are skipped.
		while (!toolsFormFields.isEmpty()) {
			Control widget = toolsFormFields.pop();
			String name = null;
			if (widget instanceof Label) {
				name = ((Label) widget).getText();
			} else if (widget instanceof Button) {
				name = ((Button) widget).getText();
			} else if (widget instanceof Composite) {
				toolsFormFields.addAll(Arrays.asList(((Composite)widget).getChildren()));
				continue;
			}

			if (name != null) {
				// Copied into a local that is never reassigned so the lambda can capture it, since
				// name is assigned in several branches.
				String name2 = name;
				addItem(() -> new Pair<>(name2, widget));
			}
		}

		refresh();
	}

	@Override
	public void onShow() {
		AppProperties.getInstance().setBundledToolsVersionV2(toolsForm.getDefaultMode());
		AppProperties.getInstance().saveToolLocator(toolsForm.getDumpTool(), true);
		AppProperties.getInstance().saveToolLocator(toolsForm.getRestoreTool(), true);
	}

	@Override
	protected void refresh() {
		toolsForm.reset();
		toolsForm.onOptionChanged(AppProperties.getInstance().getToolVersionV2());
		toolsForm.selectRestoreTool(AppProperties.getInstance().resolveVersion("mongorestore"));
		toolsForm.selectDumpTool(AppProperties.getInstance().resolveVersion("mongodump"));
	}

	@Override
	public void resetToDefaults() {
		refresh();
	}
}
