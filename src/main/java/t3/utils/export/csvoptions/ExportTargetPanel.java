/*
 * Builds the export target section and keeps it in step with one ExportItem. When the job's target
 * is a collection, it shows a drag-and-drop widget; the chooser dialog and the drop handler both
 * replace the target with a new ExportDestination. Otherwise it shows optional Clipboard/File
 * radios and a TokenizedTextField, whose edits run through applyPath into job.setTarget and then
 * onPathChanged. Validity changes from the field are written back into the target's active flag
 * and message. Default paths come from the ExportOptions returned by sourceSupplier, which is read
 * again on every use.
 */
package t3.utils.export.csvoptions;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.DragAndDropComposite;
import app.utils.Clipboard2;
import app.utils.FileFilter;
import app.utils.NameValidator;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.export.ClipboardContentSource;
import app.utils.export.ExportOptions;
import app.utils.export.ExportUnit;
import app.utils.export.FileContentSource;
import t3.utils.export.task.ExportItem;
import t3.utils.export.task.MongoDumpExport;
import t3.utils.export.source2.CollectionSource;
import t3.utils.export.source2.WholeCollectionSource;
import t3.utils.export.source2.ExportSourceRules;
import t3.utils.export.model.ExportDestination;
import t3.utils.export.model.ExportTargetDatabase;
import t3.utils.export.tab.CollectionChooserDialog;
import t3.utils.export.tab.ExportPaths;
import t3.utils.export.tab.ExportRole;
import app.utils.gui.TokenizedTextField;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.DirectoryChooser;
import t3.utils.widgets.FileSaveDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.treeview.DatabaseObjectNode;
import t3.utils.treeview.TreeNode;

/**
 * Manages the common controls and functions for managing the export target panel.
 
 */
public class ExportTargetPanel extends Composite {
	
	private Label titleLabel;
	private Composite targetComposite;
	private Label destinationLabel;
	/**
	 * Created only when the job's target is a collection; in that case optionsComposite, the
	 * radios and pathChooser stay null.
	 */
	private DragAndDropComposite collectionTargetWidget;

	private Composite optionsComposite;
	/**
	 * The two radios exist only when clipboardAllowed is set and the target is not a collection;
	 * the methods that touch them rely on that.
	 */
	Button fileRadio;
	Button clipboardRadio;
	TokenizedTextField pathChooser; //handles target file selection and validation
	/**
	 * Run after every target replacement and on every invalid path, so the owner can refresh its
	 * state.
	 */
	Runnable onPathChanged;
	
	/**
	 * Every use casts its result to ExportOptions, so it must supply that type.
	 */
	Supplier sourceSupplier;
	private boolean clipboardAllowed;
	Function outputNameFunction;
	ExportItem exportJob;
	/**
	 * Released by the dispose listener registered in createControls.
	 */
	private Cursor handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
	/**
	 * True only while createControls runs, so applyPath ignores field callbacks fired while the
	 * controls are first filled.
	 */
	private boolean initializing;
	/**
	 * Last path reported by the job's path listener; the browse dialogs start there. Empty means
	 * they start from the resolved default path.
	 */
	private Optional<String> selectedPath = Optional.empty();
	
	/**
	 * Fields are assigned before createControls because control creation reads exportJob,
	 * clipboardAllowed and sourceSupplier.
	 */
	public ExportTargetPanel(Composite composite, int i, ExportItem exportJob, Runnable onPathChanged, Supplier sourceSupplier, Function outputNameFunction, boolean clipboardAllowed) {
		super(composite, i);
		this.onPathChanged = onPathChanged;
		this.outputNameFunction = outputNameFunction;
		this.sourceSupplier = sourceSupplier;
		this.clipboardAllowed = clipboardAllowed;
		this.exportJob = exportJob;
		initializing = true;
		createControls();
		initializing = false;
		// The listener stays on the job, so reports that arrive after the panel is disposed are
		// dropped by the check below.
		this.exportJob.addPathListener(path -> {
			if (!SwtUtils.isWidgetDisposedOrNull(this)) {
				selectedPath = Optional.ofNullable((String) path);
			}
		});
	}

	private void createControls() {
		setLayout(GridLayoutBuilder.create().marginSize(0, 0).spacing(0, 8).build());
		setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

		titleLabel = new Label(this, SWT.NONE);
		titleLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		titleLabel.setText("Export target");

		targetComposite = new Composite(this, SWT.NONE);
		targetComposite.setLayout(GridLayoutBuilder.withoutSpacing().build());
		targetComposite.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

		// A null target, or one that is not a collection, takes the file/clipboard branch.
		if (exportJob.getTarget() != null && exportJob.getTarget().isCollection()) {
			collectionTargetWidget = new DragAndDropComposite(targetComposite, ChangeSourceAction.CHANGE_TARGET,
					() -> exportJob.getTarget().getStyledTitle(), () -> {
				// On OK the chosen collection replaces the target, the widget redraws and the
				// owner is told; on cancel nothing changes.
				CollectionChooserDialog chooserDialog  = new CollectionChooserDialog(getShell(), exportJob.getSource(), exportJob.getTarget().getCollection(), ExportRole.TARGET);
				chooserDialog.create();
				if(chooserDialog.open() == Window.OK) {
					exportJob.setTarget(new ExportDestination((ExportTargetDatabase) chooserDialog.getTarget()));
					collectionTargetWidget.setContentPiece(exportJob.getTarget());
					onPathChanged.run();
				}
				
			}, () -> Clipboard2.copyTextSafely(exportJob.getTarget().getTitle()), list -> {
				// A drop is accepted only as a single DatabaseObjectNode node that is not a container,
				// database, collection or server. Everything else reaches the error below.
				if (((List) list).size() == 1) {
					TreeNode treeNode = (TreeNode) ((List) list).get(0);
					if (treeNode instanceof DatabaseObjectNode && !ExportSourceRules.isFunction(treeNode)
							&& !ExportSourceRules.isUser(treeNode)
							&& !ExportSourceRules.isRole(treeNode)
							&& !ExportSourceRules.isServerType(treeNode)) {
						DatabaseObjectNode indexOptions = (DatabaseObjectNode) treeNode;
						// Rejects a drop onto the very collection the whole-collection source
						// reads from, matched by connection id, database name and collection name.
						if (exportJob.getSource() instanceof WholeCollectionSource && ((WholeCollectionSource)exportJob.getSource()).matches(indexOptions.getConnection().getId(), indexOptions.getParent().getDatabaseName(), indexOptions.getName())) {
							MessageDialogs.showError(getShell(), "Invalid export target", "The target of a collection export cannot be the same as the source.");
							return;
						}

						// The new target takes the node's connection id, its parent's database
						// name and the node's own name.
						ExportTargetDatabase targetDatabase = new ExportTargetDatabase(indexOptions.getConnection().getId(),
								indexOptions.getParent().getDatabaseName(), indexOptions.getName());
						exportJob.setTarget(
								new ExportDestination(targetDatabase));
						collectionTargetWidget.setContentPiece(exportJob.getTarget());
						onPathChanged.run();
						return;
					}
				}
				// Reached when the drop holds more or fewer than one node, or the node fails the
				// type checks above.
				MessageDialogs.showError(getShell(), "Invalid export target", "The target of a collection export must be another collection.");
			});

			collectionTargetWidget.setContentPiece(exportJob.getTarget());

		} else {
			optionsComposite = new Composite(targetComposite, SWT.NONE);
			// Three columns hold the clipboard radio, file radio and path field; without the
			// clipboard there are two, the destination label and the path field.
			optionsComposite.setLayout(GridLayoutBuilder.create().marginSize(0, 2).columns(this.clipboardAllowed ? 3 : 2)
					.spacing(Platform2.isLinux() ? 10 : 0, 7)
					.build());
			optionsComposite
					.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.FILL).build());

			if (clipboardAllowed) {
				clipboardRadio = new Button(optionsComposite, SWT.RADIO);
				clipboardRadio.setText("Clipboard");
				clipboardRadio.addSelectionListener(new PredicateSelectionListener(this));
				clipboardRadio.setLayoutData(LayoutDataBuilder.create().build());
				// Copying to the clipboard is offered only when the job has a valid source.
				clipboardRadio.setEnabled(exportJob.hasValidSource());
				
				fileRadio = new Button(optionsComposite, SWT.RADIO);
				updateFileRadioText();
				fileRadio.addSelectionListener(new FileSourceSelectionListener(this));
				fileRadio.setLayoutData(LayoutDataBuilder.create().indent(Platform2.isLinux()? 0 : 10, 0).build());
				// Clipboard is selected only for a ClipboardContentSource container, and the file
				// radio takes the opposite value, so exactly one radio is selected.
				clipboardRadio.setSelection(
						exportJob.getTarget() != null && exportJob.getTarget().getContainer() instanceof ClipboardContentSource);
				fileRadio.setSelection(!clipboardRadio.getSelection());
			} else {
				destinationLabel = new Label(optionsComposite, SWT.NONE);
				updateDestinationLabel();
			}

			// Created after the radios or the label, so the field fills the last column.
			createPathChooser(optionsComposite, exportJob);

			if (clipboardAllowed) {
				// The path field is inactive while the clipboard is the destination.
				pathChooser.setEnabled(!clipboardRadio.getSelection());
			}
			pathChooser.highlightIfEmpty();
		}
		
		addDisposeListener(e -> {
			if (!handCursor.isDisposed()) {
				handCursor.dispose();
			}
		});
	}

	final void refreshDefaultPath() {
		// Replaces the field text with a path built from the options' default path,
		// invalid-character replacement and file placeholder.
		pathChooser.setValue(ExportPaths.buildExportPath(((ExportOptions)sourceSupplier.get()).getDefaultPath(), exportJob, ((ExportOptions)sourceSupplier.get()).invalidCharReplacement, ((ExportOptions)sourceSupplier.get()).getDefaultFilePlaceholder()));
	}

	/**
	 * Forgets the last path the job reported when the clipboard becomes the destination, so
	 * browsing starts from the resolved default path again.
	 */
	final void clearSource() {
		selectedPath = Optional.empty();
	}

	/**
	 * Requires a non-null target, and a clipboard radio when the container is the clipboard.
	 */
	public void updateFromTarget() {
		if (exportJob.getTarget().getContainer() instanceof FileContentSource) {
			pathChooser.setValue(((FileContentSource)exportJob.getTarget().getContainer()).getPath().toString());
		}else if (exportJob.getTarget().getContainer() instanceof ClipboardContentSource) {
			pathChooser.setValue(ExportPaths.resolveExportPath(((ExportOptions)sourceSupplier.get()).getDefaultPath(), exportJob, ((ExportOptions)sourceSupplier.get()).invalidCharReplacement, ((ExportOptions)sourceSupplier.get()).getDefaultFilePlaceholder()));
			clipboardRadio.setSelection(true);
			// Firing Selection makes the radio's listener react as if the user had clicked it.
			clipboardRadio.notifyListeners(SWT.Selection, new Event());
		}
	}

	public void setExportJob(ExportItem job) {
		// Rebuilds the path field bound to the new job. A file container then selects the file
		// radio and any other non-null container selects the clipboard radio; a null container
		// leaves both radios as they were.
		createPathChooser(optionsComposite, job);
		ExportUnit container = job.getTarget().getContainer();
		if (clipboardAllowed && container != null) {
			if (container instanceof FileContentSource) {
				fileRadio.setSelection(true);
				clipboardRadio.setSelection(false);
			} else {
				clipboardRadio.setSelection(true);
				fileRadio.setSelection(false);
			}
		}

		layout();
	}

	private void createPathChooser(Composite composite, ExportItem job) {
		// The old field is disposed first so the composite never holds two path fields.
		if (pathChooser != null) {
			pathChooser.setVisible(false);
			pathChooser.dispose();
			pathChooser = null;
		}
		// Edits go to applyPath, the browse button to browseTarget, and the last lambda supplies
		// the default path.
		pathChooser = new TokenizedTextField(composite, path -> applyPath(job, (String) path), () -> browseTarget(job), 
				() -> (ExportPaths.buildExportPath(((ExportOptions)sourceSupplier.get()).getDefaultPath(), job, ((ExportOptions)sourceSupplier.get()).invalidCharReplacement, ((ExportOptions)sourceSupplier.get()).getDefaultFilePlaceholder())));
		
		pathChooser.addValidListener(active -> {
			if (job.getTarget() != null) {
				job.getTarget().setActive(active);
			}
		});
		pathChooser.addInvalidListener(p -> {
			if (job.getTarget() != null) {
				job.getTarget().setMessage(p);
			}
		});
		// Runs in addition to the listener above, so an invalid path both stores its message and
		// notifies the owner.
		pathChooser.addInvalidListener(t -> onPathChanged.run());
		
		// A valid source means a single file is written, otherwise a folder, which chooses the
		// help text and the extension.
		pathChooser.setErrorMessage(job.hasValidSource() ? NameValidator.PATH_HELP_FILE : NameValidator.PATH_HELP_FOLDER);
		if (job.hasValidSource()) {
			pathChooser.setSeparator(job.fileExtension());
		}
		// An inactive target restores the text kept by the invalid listener instead of the default
		// path.
		if (job.getTarget() != null && !job.getTarget().isActive()) {
			pathChooser.setValue(job.getTarget().getMessage());
		}else {
			String resolved = ExportPaths.resolveExportPath(((ExportOptions)sourceSupplier.get()).getDefaultPath(), job, ((ExportOptions)sourceSupplier.get()).invalidCharReplacement, ((ExportOptions)sourceSupplier.get()).getDefaultFilePlaceholder());
			
			// The parts are rejoined with the platform separator, so parts [out, data.csv] show as
			// out\data.csv on Windows.
			String displayPath = String.join(File.separator, ExportPaths.splitPathParts(resolved, ((ExportOptions)sourceSupplier.get()).invalidCharReplacement));
			pathChooser.setValue(displayPath);
		}
		
		if (SwtUtils.isWidgetAlive(composite)) {
			composite.layout(true, true);
		}
	}

	/**
	 * Only usable when clipboardAllowed is false and the target is not a collection;
	 * destinationLabel is null otherwise.
	 */
	public void updateDestinationLabel() {
		destinationLabel.setText("Destination " + (exportJob.hasValidSource() ? "file" : "folder") + ":");
		layout(true, true);
	}
	
	/**
	 * When the source becomes invalid while the clipboard is selected, this forces File and
	 * re-enables the path field, then keeps the clipboard radio's enabled state equal to source
	 * validity.
	 */
	public void updateClipboardState() {
		if (clipboardRadio != null) {
			boolean validSource = exportJob.hasValidSource();
			if (!validSource && clipboardRadio.getSelection()) {
				clipboardRadio.setSelection(false);
				fileRadio.setSelection(true);
				pathChooser.setEnabled(true);
			}
			clipboardRadio.setEnabled(validSource);
		}
	}

	public void maybeUpdatePath(boolean sourceChanged) {
		if (pathChooser == null
				|| exportJob.getTarget() == null
				|| exportJob.getSource() == null) {
			return;
		}
		
		// For a CollectionSource writing to the clipboard there is no path to update; every other
		// source continues.
		boolean needUpdate = exportJob.getSource() instanceof CollectionSource ? (!(exportJob.getTarget().getContainer() instanceof ClipboardContentSource)) : true;
		if (!needUpdate) {
			return;
		}
		
		boolean collectionSource = exportJob.getSource() instanceof CollectionSource;
		
		boolean updateCollection = sourceChanged && collectionSource;
		boolean noSourceChange = !sourceChanged && !collectionSource;
		// A MongoDumpExport without a valid source makes both conditions below false, so its path
		// is always updated directly.
		boolean noMongoDump = exportJob instanceof MongoDumpExport && !exportJob.hasValidSource();
		
		// These cases follow the stored update mode, asking the user if required
		if ((updateCollection && !noMongoDump) || (noSourceChange && !noMongoDump)) {
			switch (((ExportOptions)sourceSupplier.get()).targetUpdateMode) {
			case ASK_NEXT_TIME:
				TargetPathUpdateDialog dialog = new TargetPathUpdateDialog(getShell());
				// The path is updated only on OK with auto-update chosen, but the mode the dialog
				// reports is stored even after a cancel.
				if (dialog.open() == Window.OK && dialog.isAutoUpdate()) {
					updatePathText();
				}
				((ExportOptions)sourceSupplier.get()).targetUpdateMode = dialog.getUpdateMode();
				break;
			case ALWAYS_UPDATE:
				updatePathText();
				break;
			// Any other mode leaves the user's path untouched.
			default: 
				// Nothing for now.
			}		
		}else {
			updatePathText();
		}
		
	}

	private void updatePathText() {
		String path = ExportPaths.buildExportPath(((ExportOptions)sourceSupplier.get()).getDefaultPath(), exportJob, ((ExportOptions)sourceSupplier.get()).getInvalidCharReplacement(), ((ExportOptions)sourceSupplier.get()).getDefaultFilePlaceholder());
		pathChooser.setValue(path);
		// The radio label follows the source too, since a valid source switches it between File
		// and Folder.
		updateFileRadioText();
	}
	
	private void updateFileRadioText() {
		// No-op when there is no file radio, which is the case without clipboard support or with a
		// collection target.
		if (SwtUtils.isWidgetDisposedOrNull(fileRadio) || exportJob == null) {
			return;
		}
		fileRadio.setText(exportJob.hasValidSource() ? "File" : "Folder");
	}

	public void revalidatePath() {
		if (!SwtUtils.isWidgetDisposedOrNull(pathChooser)) {
			// Only moves the cursor to the end; it does nothing once the field is disposed.
			pathChooser.moveCursorToEnd();
		}
	}
	
	private String browseTarget(ExportItem job) {
		if (job.hasValidSource()) {
			// The dialog starts from the last reported path, or else from the resolved default
			// path.
			Path path = Paths.get(selectedPath.orElse(ExportPaths.resolveExportPath(((ExportOptions)sourceSupplier.get()).getDefaultPath(), job, ((ExportOptions)sourceSupplier.get()).invalidCharReplacement, ((ExportOptions)sourceSupplier.get()).getDefaultFilePlaceholder())));
			return new FileSaveDialog(getShell(), "Select target file")
				    .addFilter(new FileFilter(job.getFormat() + " Files", "*" + job.fileExtension()), FileFilter.ALL_FILES)
				    .setFileName(TextUtils2.toStringOrEmpty(path.getFileName()))
					.setFilterPath(path.toString())
					.saveFile();
		}else {
			return new DirectoryChooser(getShell(), "Select Output Directory")
				     .setFilterPath(Optional.of(selectedPath.orElse(ExportPaths.resolveExportPath(((ExportOptions)sourceSupplier.get()).getDefaultPath(), job, ((ExportOptions)sourceSupplier.get()).invalidCharReplacement, ((ExportOptions)sourceSupplier.get()).getDefaultFilePlaceholder()))).get())
				     .open();
		}
	}
	
	private void applyPath(ExportItem job, String text) {
		// While the panel is being built, an existing target is kept; a job without a target still
		// gets one from the initial text.
		if (initializing && job.getTarget() != null) {
			return;
		}
	    // The text is normalised the same way as in createPathChooser before it becomes the job's
	    // file target.
	    job.setTarget(new ExportDestination(FileContentSource.fromPath(Paths.get(String.join(File.separator, ExportPaths.splitPathParts(text, ((ExportOptions)sourceSupplier.get()).invalidCharReplacement))))));
	    onPathChanged.run();
	}
}
