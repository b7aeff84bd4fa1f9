/*
 * Modal dialog that collects an output format and a file path, then starts documentation
 * generation through the analysis manager and handles the result asynchronously. createDialogArea
 * builds the widgets, and both the browse tool item and okPressed fill outputFileText, whose
 * "modified" data flag decides whether an overwrite confirmation is needed. okPressed validates
 * the path, adjusts its extension, probes that it is writable, swaps the Generate button for a
 * progress panel and stores the returned future in pendingTask. The completion handler restores
 * the buttons, clears pendingTask and either closes after a saved notice or reports any failure
 * other than cancellation, while cancelPressed and open cancel a task that is still running.
 */
package app.docs.ui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.chart.data.AnalysisResult;
import app.document.ChartDescriptor;
import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.FileDialogs;
import app.utils.FileFilter;
import app.utils.gui.FormLayouts;
import t3.utils.gui.dialogs.BaseDialog2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

/**
 * pendingTask being non-null is what marks a generation in progress; cancelPressed, open and
 * okPressed all branch on it.
 */
public class DocumentDialog extends BaseDialog2 {

	/**
	 * The manager that generates the documentation.
	 */
	protected final BaseAnalysisManager model;

	/**
	 * The selected analysis result.
	 */
	protected final AnalysisResult source;

	/**
	 * The collection picker controls.
	 */
	private DatabaseInfoBar collectionPicker;

	/**
	 * The format combo.
	 */
	private Combo formatCombo;

	/**
	 * The output path controls.
	 */
	private Text outputFileText;

	/**
	 * The progress indicator pane.
	 */
	private Composite progressPanel;

	/**
	 * The dialog pane.
	 */
	private Composite dialogPanel;

	/**
	 * The running generation task.
	 */
	private CompletableFuture pendingTask = null;

	/**
	 * Status label.
	 */
	private Label statusLabel;

	/**
	 * Creates a new dialog.
	 */
	public DocumentDialog(final Shell shell, final BaseAnalysisManager model, final AnalysisResult source) {
		super(shell);
		this.model = model;
		this.source = source;
		// Because open blocks until the dialog closes, the override of open can cancel a task left
		// running once the window is gone.
		setBlockOnOpen(true);
		setShellStyle(SWT.RESIZE | SWT.APPLICATION_MODAL | SWT.TITLE | SWT.CLOSE);
		setTitle("Generate Documentation");
	}

	/**
	 * Clients override this method to create a dialog area, which will be placed above the button bar.
	 */
	@Override
	protected Control createDialogArea(final Composite parent) {
		// Dialog panel
		dialogPanel = (Composite) super.createDialogArea(parent);
		dialogPanel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, true).size(450, 150).build());

		// Collection-Picker
		collectionPicker = DatabaseInfoBar.create(dialogPanel, this.source.getConnection(), this.source.getSource().getDatabaseName(),
				this.source.getSource().getCollectionName(), NodeKind.COLLECTION, Optional.empty());

		// Ohne Verbindung den Kopfbereich ausblenden
		if (this.source.getConnection() == null)
			collectionPicker.disposeHeader();

		// Separator
		SwtUtils.createSeparator(dialogPanel);

		// Form
		final Composite panel = new Composite(dialogPanel, SWT.NONE);
		panel.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).span(1, 1).grab(true, false).build());
		panel.setLayout(FormLayouts.createGridLayout(2));

		// Format auswählen
		(new Label(panel, SWT.NONE)).setText("Output Format:");
		formatCombo = (Combo) WidgetFactory2.comboFactory.createWidget(panel);
		formatCombo.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(true, false).build());
		// Entries are added in OutputFormat.values() order, so a combo index is directly an index
		// into that array, which selectedFormat relies on.
		Arrays.asList(OutputFormat.values()).forEach(el -> formatCombo.add(el.displayName()));

		// Preselects the first format, so a format is normally present.
		formatCombo.select(0);

		// Text control: Output file
		final Label label = new Label(panel, SWT.NONE);
		label.setText("Output File:");
		label.setLayoutData(LayoutDataBuilder.create().alignment(4, 16777216).grab(false, false).build());

		// Toolbar for text field
		final Composite fileFormPanel = new Composite(panel, SWT.NONE);
		fileFormPanel.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
		fileFormPanel.setLayout(GridLayoutBuilder.create().columns(2).equalWidthColumns(false).marginSize(0, 0)
				.margins(0, 0, 0, 0).build());

		// Output File
		outputFileText = (Text) WidgetFactory2.textFactory.createWidget(fileFormPanel);
		// Disabled, so the user cannot type a path; text only arrives through the chooser or
		// through updateExtension.
		outputFileText.setEnabled(false);
		outputFileText.setLayoutData(LayoutDataBuilder.create().alignment(4, 4).grab(true, false).build());
		// Fires on every change, including programmatic setText. browseOutputFile clears the flag
		// right after its own setText, so the flag survives only if something else rewrote the
		// path, such as updateExtension.
		outputFileText.addModifyListener(el -> {
			outputFileText.setData("modified", "yes");
		});

		// Browse for output file
		final ToolBar rScriptBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(fileFormPanel);
		rScriptBar.setLayoutData(LayoutDataBuilder.create().alignment(16384, 16777216).span(1, 1).grab(false, false)
				.build());
		final ToolItem rScriptItem = new ToolItem(rScriptBar, SWT.PUSH);
		rScriptItem.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
		rScriptItem.addSelectionListener(new BrowseListener(this));

		// Progressbar
		progressPanel = new Composite(dialogPanel, SWT.NONE);
		progressPanel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		progressPanel.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).build());
		// Stays hidden until okPressed starts a task; the completion handler hides it again.
		progressPanel.setVisible(false);
		statusLabel = new Label(progressPanel, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		statusLabel.setText("Generating documentation file...");
		// Indeterminate because progress is reported only as text through the ChartDescriptor
		// handler, not as a percentage.
		final ProgressBar progressBar = new ProgressBar(progressPanel, SWT.HORIZONTAL | SWT.INDETERMINATE);
		progressBar.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// Fokus bekommt "Output File"
		outputFileText.setFocus();
		return dialogPanel;
	}

	/**
	 * This method is called when the output file button is pressed.
	 */
	final void browseOutputFile() {
		// Falls back to Docx when no valid selection exists, so the chooser still gets format
		// filters.
		final OutputFormat format = (OutputFormat) selectedFormat().orElse(OutputFormat.Docx);
		final FileSaveDialog dialog = new FileSaveDialog(this.getShell(), "Select Output File")
				.setFileName(outputFileText.getText());
		// Each entry maps an extension without its dot to a description; a key "x" produces the
		// pattern "*.x".
		for (final java.util.Map.Entry<String, String> e : format.extensions().entrySet())
			dialog.addFilter(new FileFilter(e.getValue(), "*." + e.getKey()));

		dialog.addFilter(FileFilter.ALL_FILES);

		final String fileName = dialog.saveFile();
		// A null result means the chooser was dismissed, and the current path is kept.
		if (null != fileName) {
			outputFileText.setText(fileName);
			outputFileText.setFocus();
			outputFileText.setSelection(fileName.length());
			// Clears the flag that the modify listener set during setText, so a path picked in the
			// chooser skips the overwrite confirmation in okPressed.
			outputFileText.setData("modified", null);
		}
	}

	/**
	 * Returns the selected output format, if any.
	 */
	private Optional selectedFormat() {
		final int index = formatCombo.getSelectionIndex();
		// The range check covers -1, which is returned when nothing is selected.
		if (index >= 0 && index < OutputFormat.values().length)
			return Optional.of(OutputFormat.values()[index]);

		return Optional.empty();
	}

	/**
	 * Creates the buttons for the button bar
	 */
	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Generate is the default button, so Enter starts generation.
		createButton(parent, IDialogConstants.OK_ID, "&Generate Documentation", true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
	}

	/**
	 * Cancels the pending task.
	 */
	@Override
	protected void cancelPressed() {
		// While a task runs, Cancel only cancels the future and leaves the dialog open. The future
		// then completes with a CancellationException, and the completion handler restores the
		// buttons without showing an error. A later press, once pendingTask is null again, closes
		// the dialog.
		if (pendingTask != null) {
			statusLabel.setText("Cancelling...");
			pendingTask.cancel(true);
		} else
			super.cancelPressed();
	}

	/**
	 * Opens the dialog.
	 */
	@Override
	public int open() {
		// Any task still running when the dialog has closed is cancelled here.
		final int rc = super.open();
		if (pendingTask != null)
			pendingTask.cancel(true);
		return rc;
	}

	/**
	 * This method is called when the ok button is pressed.
	 */
	@Override
	protected void okPressed() {
		// An empty path first opens the chooser; if it is still empty afterwards, nothing happens.
		if (outputFileText.getText().length() == 0) {
			browseOutputFile();
			if (outputFileText.getText().length() == 0)
				return;
		}

		// Update extension
		updateExtension();

		// Normalize path
		String outFile = FileDialogs.normalizePath(outputFileText.getText());

		// Prompt user for confirmation
		if (outputFileText.getData("modified") != null) {
			// The confirmation appears only when the text changed after the last chooser pick. For
			// example, updateExtension turning "report" into "report.<ext>" sets the flag.
			// Declining aborts without changes.
			if (!FileDialogs.confirmOverwrite(getShell(), outFile))
				return;
		}

		// Append working directory to file path
		if (!Paths.get(outFile).isAbsolute()) {
			// A relative path is resolved against the user's home directory. For example,
			// "out/doc.x" becomes "<home>/out/doc.x".
			outFile = Paths.get(System.getProperty("user.home")).resolve(outFile).toString();
		}

		// Check file
		try (FileOutputStream out = new FileOutputStream(outFile, true)) {
		} catch (final IOException e) {
			// Reached when opening the file in append mode fails. Append mode leaves an existing
			// file's content untouched and only creates a missing file, so the probe itself writes
			// no data.
			MessageDialogs.showError(getShell(), "Generate Documentation", "The given file is not writable. Make sure that the " +
					"directory does exist and no other process is using the file. (Full path: '" + outFile + "')");
			return;
		}

		// A missing format aborts silently, after the path checks and before any UI change.
		final Optional optionalFormat = selectedFormat();
		if (!optionalFormat.isPresent())
			return;

		// Update dialog
		progressPanel.setVisible(true);
		// Hiding Generate keeps a second task from being started while one is pending.
		getButton(IDialogConstants.OK_ID).setVisible(false);
		getShell().layout(true, true);

		// Start
		pendingTask = null;

		// Handlers
		final ChartDescriptor progressHandler = (text) -> {
			// The check lets progress text that arrives after the dialog's widgets are disposed be
			// dropped instead of touching a disposed label.
			if (!statusLabel.isDisposed())
				statusLabel.setText(text);
		};

		// Status setzen
		statusLabel.setText("Generating documentation file (this may take a while)...");

		// Only Docx passes progressPanel to the manager as a parent composite; CSV generation
		// receives no widget.
		if (optionalFormat.get() == OutputFormat.Docx) {
			pendingTask = model.generateDocx(progressPanel, source, outFile, progressHandler);
		}
		// Formats other than Docx and Csv start no task, so no completion handler is attached.
		if (optionalFormat.get() == OutputFormat.Csv) {
			pendingTask = model.generateCsv(source, outFile, progressHandler);
		}

		// The handler is attached only after pendingTask is assigned, so cancelPressed can already
		// reach the future.
		if (pendingTask != null)
			pendingTask.whenComplete(completionHandler());
	}

	/**
	 * Creates the completion handler.
	 */
	private BiConsumer completionHandler() {
		// The future's result is the written file, received as an untyped value and cast to File.
		return (path, exception) -> {
			// With the shell gone there is nothing left to update or report.
			if (getShell().isDisposed())
				return;

			// Reverses okPressed's UI changes: hides the progress panel and shows Generate again.
			if (!dialogPanel.isDisposed()) {
				progressPanel.setVisible(false);
				dialogPanel.layout(true, true);
				getButton(IDialogConstants.OK_ID).setVisible(true);
			}

			// Reset
			pendingTask = null;

			// Handle exception
			if (exception == null) {
				// Stamps the file times before the saved notice, then closes the dialog, so it
				// closes only on success.
				setCreationTime((File) path);
				model.showSavedDialog(getShell(), "Generate Documentation", ((File) path).getAbsolutePath());
				DocumentDialog.this.close();
			} else if (!(exception instanceof CancellationException)) {
				MessageDialogs.showError(getShell(), "Generate Documentation", "Unable to generate documentation.",
						(Throwable) exception);
			}
		};
	}

	/**
	 * Sets the creation, modification and access time of the file to now.
	 */
	private static void setCreationTime(final File file) {
		// All three times get the same instant; setTimes takes them in the order last-modified,
		// last-access, creation.
		final BasicFileAttributeView attributes = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class);
		final FileTime time = FileTime.from(Instant.now());
		try {
			attributes.setTimes(time, time, time);
		} catch (final IOException e) {
			// Only logged, so a failure here does not turn a successful generation into an error.
			Logger.error(e, "Could not set file creation time.");
		}
	}

	/**
	 * Applies default values once the dialog is created.
	 */
	@Override
	protected void afterCreate() {
		// The connection default is applied only while the picker's separator is undisposed; the
		// collection name is set in either case.
		if (!collectionPicker.isSeparatorDisposed())
			collectionPicker.setConnectionDefault(source.getConnection());

		collectionPicker.setCollectionText(source.getSource().getCollectionName());
	}

	/**
	 * Adjusts the extension of the output file name to the selected format.
	 */
	private void updateExtension() {
		// Without a selected format the path is left as typed.
		final Optional optionalFormat = selectedFormat();
		if (!optionalFormat.isPresent())
			return;

		// Aktuellen Dateinamen auslesen
		final String outputFilePath = outputFileText.getText();

		// Erste Extension des Formats finden:
		final Optional<Map.Entry<String, String>> optionalExt = ((OutputFormat) optionalFormat.get()).extensions().entrySet()
				.stream().findFirst();
		// A format with no extensions leaves the path unchanged.
		if (!optionalExt.isPresent())
			return;

		// The target extension is the first key the format's extension map yields when iterated.
		final String extension = optionalExt.get().getKey();

		// Falls kein Dateiname gesetzt:
		if (outputFilePath.isEmpty())
			return;

		// Hat der Dateiname schon die gewünschte Extension?
		if (outputFilePath.endsWith(extension))
			return;

		// Bekannte Extension ersetzen
		final List<String> allExtensions = Arrays.stream(OutputFormat.values()).flatMap(el -> el.extensions.keySet().stream())
				.collect(Collectors.toList());

		// If the path's current extension belongs to any format, it is replaced; otherwise the
		// target extension is appended. For example, "doc.a" with a known "a" and target "b"
		// becomes "doc.b", while "doc.v1" becomes "doc.v1.b".
		for (final String ext : allExtensions) {
			// getExtension returns the text after the last dot, or an empty string if there is
			// none. The comparison is case-sensitive.
			if (FilenameUtils.getExtension(outputFilePath).equals(ext)) {

				String newPath = FilenameUtils.removeExtension(outputFilePath);
				newPath += "." + extension;

				// Neuen Pfad setzen
				outputFileText.setText(newPath);
				// Returns after the first match, so the extension is replaced only once.
				return;
			}
		}

		// Neue Extension anhängen
		outputFileText.setText(outputFilePath + "." + extension);
	}
}
