package app.utils.export.jsonimport;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.export.ExportFormat;
import t3.utils.gui.wizard.BaseWizardPage;

/**
 * First page of the import wizard: the format of the data to import. Nothing is chosen at first,
 * so the wizard can finish only once the user picks one.
 */
class ImportFormatPage extends BaseWizardPage {

	/**
	 * Null until a radio button is picked, so getFormat returns null until then.
	 */
	private ExportFormat format = null;

	ImportFormatPage() {
		super("Import Format");
		setTitle("Import format");
		setDescription("Choose the format of the data to import");
	}

	@Override
	protected void addContent(Composite parent) {
		addChoice(parent, "JSON", ExportFormat.JSON_MONGO_SHELL);
		addChoice(parent, "CSV", ExportFormat.CSV);
		addChoice(parent, "SQL", ExportFormat.SQL);
		addChoice(parent, "BSON - mongodump archive", ExportFormat.BSON_ARCHIVE);
		addChoice(parent, "BSON - mongodump folder", ExportFormat.BSON_FOLDER);
	}

	private void addChoice(Composite parent, String text, ExportFormat choice) {
		Button button = new Button(parent, SWT.RADIO);
		button.setText(text);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A radio button also fires when it is deselected, so only the newly selected one
				// sets the format.
				if (button.getSelection()) {
					format = choice;
					// Refreshes the wizard buttons so the finish state is checked again with the
					// new format.
					getContainer().updateButtons();
				}
			}
		});
	}

	ExportFormat getFormat() {
		return format;
	}
}
