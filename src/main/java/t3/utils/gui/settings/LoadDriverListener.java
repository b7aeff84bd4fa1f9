package t3.utils.gui.settings;

import java.io.IOException;
import java.sql.SQLException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.pmw.tinylog.Logger;

import app.utils.gui.TextFieldHolder;
import app.veltavio.DatabaseDriver;
import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Loads the JAR chosen in the field as the driver and, once it is installed, shows its file name
 * in the "Last file loaded" row.
 */
class LoadDriverListener extends SelectionAdapter {
	final JdbcDriversPanel panel;
	final TextFieldHolder fieldHolder;
	final DatabaseDriver driver;
	final Label lastFileName;
	final GridData lastFileLayoutData;
	final Composite lastFileContainer;

	LoadDriverListener(JdbcDriversPanel panel, TextFieldHolder fieldHolder, DatabaseDriver driver, Label lastFileName,
			GridData lastFileLayoutData, Composite lastFileContainer) {
		this.panel = panel;
		this.fieldHolder = fieldHolder;
		this.driver = driver;
		this.lastFileName = lastFileName;
		this.lastFileLayoutData = lastFileLayoutData;
		this.lastFileContainer = lastFileContainer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		try {
			// False means no file was loaded, and the last-file row stays as it was.
			if (!panel.loadDriverFile(fieldHolder, driver)) {
				return;
			}
		} catch (IOException | SQLException ex) {
			Logger.error(ex, "Loading the driver file failed");
			MessageDialogs.showError(fieldHolder.getShell(), "Invalid driver file", "The driver could not be loaded.", ex);
			return;
		}
		lastFileName.setText(driver.getJarFileName());
		// Clearing exclude puts the row back into the grid layout; setVisible alone would leave it
		// without any space.
		lastFileLayoutData.exclude = false;
		lastFileContainer.setVisible(true);
		// Lays out all descendants of the parent, so sizes are recomputed now that the row takes
		// space.
		lastFileContainer.getParent().layout(true, true);
	}
}
