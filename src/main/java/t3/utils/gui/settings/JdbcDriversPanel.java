/*
 * Preference section for loading user-supplied JDBC driver JARs for Oracle, DB2 and Sybase.
 * createContent builds one row per driver, each with a bold title, a hint, a "Last file loaded"
 * line shown only when the driver is available, a read-only path field with a browse action, a
 * Load button and a download-page link. The Load button hands the field, the driver and the
 * last-file widgets to LoadDriverListener. loadDriverFile validates and installs a chosen JAR and
 * records its file name in AppProperties.
 */
package t3.utils.gui.settings;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.util.function.Supplier;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import app.veltavio.DatabaseDriver;
import app.veltavio.UserDriverRegistry;
import app.utils.FileFilter;
import app.utils.gui.TextFieldHolder;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class JdbcDriversPanel extends PreferenceSection {

	public JdbcDriversPanel(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContent(Composite parent) {
		content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(-1, 10).build());
		content.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		// Rows appear in fixed order, Oracle, DB2 then Sybase, with a spacer between neighbours
		// and none after the last.
		addDriverRow(content, DatabaseDriver.ORACLE_DRIVER);
		addSpacer(content);
		addDriverRow(content, DatabaseDriver.DB2_DRIVER);
		addSpacer(content);
		addDriverRow(content, DatabaseDriver.SYBASE);
	}

	/**
	 * Builds one driver's widget tree: a row holding a title container and a content container,
	 * which in turn holds the hint, last-file, field/button and link containers. The title, hint
	 * and link are registered through addItem, each as a pair of the shown text and its control.
	 */
	private void addDriverRow(Composite parent, DatabaseDriver driver) {
		Composite row = new Composite(parent, SWT.NONE);
		row.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(-1, 0).margins(0, 0, 0, 10).build());
		row.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		Composite titleContainer = new Composite(row, SWT.NONE);
		titleContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
		titleContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		addItem(() -> {
			Label titleLabel = new Label(titleContainer, SWT.NONE);
			titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			String title = driver.getDisplayName();
			titleLabel.setText(title);

			return new Pair<>(title, titleLabel);
		});

		Composite contentContainer = new Composite(row, SWT.NONE);
		contentContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 0).build());
		contentContainer.setLayoutData(LayoutDataBuilder.create().grab(true, true).build());

		Composite descContainer = new Composite(contentContainer, SWT.NONE);
		descContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).columns(2).build());
		descContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		addItem(() -> {
			// Picks the article: DB2 and Oracle get "an", every other driver gets "a". For Sybase,
			// the message reads "Select a JAR file containing a " followed by its display name and
			// a period.
			String txtMessage = "Select a JAR file containing a" + (driver.equals(DatabaseDriver.DB2_DRIVER) || driver.equals(DatabaseDriver.ORACLE_DRIVER) ? "n " : " ") + driver.getDisplayName() + ".";
			Label txtFilesToLoad = new Label(descContainer, SWT.NONE);
			txtFilesToLoad.setText(txtMessage);
			txtFilesToLoad.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());

			return new Pair<>(txtMessage, txtFilesToLoad);
		});

		Composite lastFileContainer = new Composite(contentContainer, SWT.NONE);
		lastFileContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(5, 5).columns(2).build());
		// Kept in a variable because hiding the last-file line must also set exclude on it, and
		// LoadDriverListener receives this same GridData.
		GridData layoutData = LayoutDataBuilder.create().grab(true, false).build();
		lastFileContainer.setLayoutData(layoutData);
		new Label(lastFileContainer, SWT.NONE).setText("Last file loaded:");
		Label lastFileName = new Label(lastFileContainer, SWT.NONE);
		lastFileName.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		// When the driver is available, a stored last-loaded name for that driver replaces the
		// driver's jar name before it is shown. A null stored name keeps whatever name the driver
		// already has.
		if (driver.checkAvailable()) {
			switch (driver) {
				case ORACLE_DRIVER -> {
					if (AppProperties.getInstance().getLastLoadedFileNameOracleJdbc() != null) {
						driver.setJarFileName(AppProperties.getInstance().getLastLoadedFileNameOracleJdbc());
					}
				}
				case DB2_DRIVER -> {
					if (AppProperties.getInstance().getLastLoadedFileNameDb2Jdbc() != null) {
						driver.setJarFileName(AppProperties.getInstance().getLastLoadedFileNameDb2Jdbc());
					}
				}
				case SYBASE -> {
					if (AppProperties.getInstance().getLastLoadedFileNameSybaseJdbc() != null) {
						driver.setJarFileName(AppProperties.getInstance().getLastLoadedFileNameSybaseJdbc());
					}
				}
			}
			lastFileName.setText(driver.getJarFileName());
		} else {
			// Hiding alone would leave an empty gap in the grid; exclude = true also removes the
			// container from layout.
			lastFileContainer.setVisible(false);
			layoutData.exclude = true;
		}

		Composite btnContainer = new Composite(contentContainer, SWT.NONE);
		btnContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 0).columns(2).build());
		btnContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		// Browse action for the field: returns the chosen JAR's absolute path, or null when the
		// dialog is cancelled.
		Supplier<String> searchText = () -> {
			FileOpenDialog dlg = new FileOpenDialog(row.getShell(), "Select JAR file");
			File jarFile = dlg.setFilters(FileFilter.JAR_EXTENSIONS, FileFilter.JAR_NAMES).openFile();

			if (jarFile == null) {
				return null;
			}
			return jarFile.getAbsolutePath();
		};

		// The field is read-only and its change callback does nothing, so the path is filled by
		// the browse supplier rather than typed.
		TextFieldHolder fieldHolder = TextFieldHolder.create(btnContainer, str -> {}, searchText).readOnly(true).build();
		GridData layoutData2 = LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.CENTER).build();
		fieldHolder.setLayoutData(layoutData2);

		Button submitButton = new Button(btnContainer, SWT.PUSH);
		submitButton.setText("Load");
		// Load starts disabled; the modify listener below enables it only while the field holds a
		// non-empty path.
		submitButton.setEnabled(false);
		submitButton.addSelectionListener(new LoadDriverListener(this, fieldHolder, driver, lastFileName, layoutData, lastFileContainer));

		fieldHolder.addModifyListener(s -> submitButton.setEnabled(!Strings.isNullOrEmpty(s)));

		Composite linkContainer = new Composite(contentContainer, SWT.NONE);
		linkContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
		linkContainer.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		addItem(() -> {
			String linkString = "The required file should be found at: <a href=\"" + driver.getDownloadPage() + "\">" + driver.getDownloadPage() + "</a>";
			Link linkLabel = new Link(linkContainer, SWT.WRAP);
			linkLabel.setText(linkString);
			linkLabel.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
			linkLabel.addSelectionListener(new LinkSelectionListener(this, linkLabel));

			FontData[] currentFont = linkLabel.getFont().getFontData();
			if (currentFont.length > 0) {
				// The link text keeps the current font's face at a fixed 10-point size. The new
				// Font is disposed together with parent, because SWT fonts must be freed
				// explicitly.
				Font labelFont = new Font(Display.getDefault(), currentFont[0].getName(), 10, SWT.NORMAL);
				parent.addDisposeListener((DisposeEvent e) -> labelFont.dispose());
				linkLabel.setFont(labelFont);
			}

			return new Pair<>(linkString, linkLabel);
		});
	}

	/**
	 * Returns false after showing an error and clearing the field when the text is not a valid
	 * path or the registry rejects the JAR. On success, it installs the driver, stores the file
	 * name on the driver and in AppProperties for that driver type, and saves properties. Checked
	 * exceptions pass to the caller.
	 */
	boolean loadDriverFile(TextFieldHolder text, DatabaseDriver driver) throws IOException, SQLException {
		String pathString = text.getValue();

		Path filePath;
		try {
			filePath = Paths.get(pathString);
		} catch (InvalidPathException e) {
			// not a valid path
			MessageDialogs.showError(content.getShell(),
					"Invalid driver file",
					"The selected file, " + pathString + " doesn't seem to be a valid driver for " + driver.getDisplayName() + ". Please double-check your selection."
			);
			text.setValue("");
			return false;
		}

		if (!UserDriverRegistry.getInstance().loadDriverJar(filePath, driver)) {
			// jar file is not supported
			MessageDialogs.showError(content.getShell(),
					"Invalid driver file",
					"The selected file, " + pathString + " doesn't seem to be a valid driver for " + driver.getDisplayName() + ". Please double-check your selection."
			);
			text.setValue("");
			return false;
		}

		UserDriverRegistry.getInstance().installDriver(driver, filePath);
		// Only the name is kept, not the full path: for /drivers/ojdbc.jar, the stored value is
		// ojdbc.jar.
		String fileName = filePath.getFileName().toString();
		driver.setJarFileName(fileName);
		switch (driver) {
			case ORACLE_DRIVER -> AppProperties.getInstance().setLastLoadedFileNameOracleJdbc(fileName);
			case DB2_DRIVER -> AppProperties.getInstance().setLastLoadedFileNameDb2Jdbc(fileName);
			case SYBASE -> AppProperties.getInstance().setLastLoadedFileNameSybaseJdbc(fileName);
		}
		// Saved immediately, so the last-loaded name shown on the next build reflects this load.
		AppProperties.getInstance().saveProperties();
		return true;
	}

	@Override
	protected void refresh() {
	}

	/**
	 * refresh is empty, so resetting leaves every row as it is.
	 */
	@Override
	public void resetToDefaults() {
		refresh();
	}
}
