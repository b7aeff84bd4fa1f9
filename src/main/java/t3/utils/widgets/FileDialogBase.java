package t3.utils.widgets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilter;
import app.utils.Platform2;
import app.utils.settings.AppProperties;

/**
 * <p>Base for file dialogs. Filters, a file name and a directory may be configured; each of
 * these calls shows the dialog via {@link #show()}.</p>
 * 
 * <p>If no existing directory is configured on Linux, the dialog starts in 
 * {@link #defaultDirectory()}.</p>
 */
public abstract class FileDialogBase {

	/** Shell of the owner. Required. */
	protected final Shell shell;

	/** Title of the dialog. Required. */
	protected final String title;
	
	/** File name. Optional. */
	protected String fileName;
	
	/** Directory path. Optional. */
	protected String directory;
	
	/** List of filters. Optional. */
	private final List<FileFilter> filters;
	
	public FileDialogBase(Shell shell, String title) {
		this.shell = shell;
		this.title = title;
		this.filters = new ArrayList<>();
	}

	/** 
	 * Default implementation returns the global default based on either the last opened file or, if 
	 * not configured, the Java system default <code>user.home</code>. Derived classes may override.
	 * Also see {@link #rememberDirectory(String)}.
	 */
	protected String defaultDirectory() {
		// user.home is used only when no last path is stored.
		return Objects.requireNonNullElse(
				/* Defaults to the directory that was last opened. */
				AppProperties.getInstance().getLastOpenedFilePath(), 
				/* Defaults to the Java default. */
				System.getProperty("user.home")
		);
	}
	
	/** 
	 * Stores the given directory as last opened path and saves the properties. Derived classes
	 * may override. Also see {@link #defaultDirectory()}.
	 */
	protected void rememberDirectory(String directory) {
		AppProperties.getInstance().setLastOpenedFilePath(directory);
		// Writes the properties out on every call.
		AppProperties.getInstance().saveProperties();
	}
	
	/** 
	 * @return Either a {@link String} containing a single filename or an array of {@link String}, 
	 * containing multiple filenames. Either may be <code>null</code>, if the user cancels the 
	 * select or save operation.
	 */
	protected abstract Object show();
	
	/**
	 * Each with... call opens the dialog at once. Settings persist on the instance, so filters
	 * pile up across repeated calls.
	 */
	public Object withFilters(FileFilter... filters) {
		this.filters.addAll(Arrays.asList(filters));
		return show();
	}
	
	public Object withFileName(String fileName) {
		this.fileName = fileName;
		return show();
	}
	
	public Object withDirectory(String directory) {
		this.directory = directory;
		return show();
	}
	
	protected FileDialog createFileDialog(int style) {
		FileDialog dialog = new FileDialog(shell, style);
		dialog.setText(title);
		
		// Extensions and names come from the same list order, so index i of both arrays describes
		// one filter. Without filters the dialog keeps its own defaults.
		if (!filters.isEmpty()) {
			dialog.setFilterExtensions(filters.stream()
					.map(FileFilter::getExtensionsString)
					.toArray(String[]::new));
			
			dialog.setFilterNames(filters.stream()
					.map(FileFilter::getDisplayName)
					.toArray(String[]::new));
		}
		
		if (fileName != null) {
			dialog.setFileName(fileName);
		}
		
		if (Platform2.isLinux()) {
			if (FileDialogs.isSaveDialog(dialog)) {
				if (FileDialogs.hasNoExtension(dialog.getFileName(), 
						dialog.getFilterExtensions())) {
					
					if (dialog.getFilterExtensions().length == 1) {
						dialog.setFilterExtensions(new String[0]);
						
					} else if (dialog.getFilterExtensions().length > 1) {
						/* Swap the first two filter extensions. */
						String temp = dialog.getFilterExtensions()[0];
						dialog.getFilterExtensions()[0] = dialog.getFilterExtensions()[1];
						dialog.getFilterExtensions()[1] = temp;
					}
				}
			}
		}

		// Overwrites the field, so later calls on this instance keep the fallback. On other
		// platforms a directory that does not exist is passed on unchanged.
		if (Platform2.isLinux() && (directory == null || !new File(directory).exists())) {
			/* On Linux, fall back to the default directory if none exists. */
			directory = defaultDirectory();
		}
		
		// A null directory outside Linux leaves the dialog's own start location.
		if (directory != null) {
			FileDialogs.setInitialPath(dialog, directory);
		}
		
		return dialog;
	}
}
