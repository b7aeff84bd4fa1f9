/*
 * Edits a file path as text, with a browse button beside it, as a field editor bound through a
 * ValueBinding. create wraps a Path-valued binding in a String one. activate copies the bound
 * value into the text box, and saveValue writes the box's text back through the binding. post adds
 * a key listener that runs a given handler.
 */
package app.utils.gui;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

import app.utils.FileFilter;
import app.utils.ValueBinding;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.FileOpenDialog;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.WidgetFactory2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class FilePathField extends FieldEditor implements UiPoster {
	
	Text pathText;
	private ToolBar toolBar;
	private ToolItem browseItem;

	public FilePathField(Composite parent, ValueBinding accessor, Supplier onWriteUpdate) {
		super(parent, accessor, onWriteUpdate);
	}

	@Override
	protected void createControl(Composite parent) {
		// A two-column container holds the text box, which grabs spare width, and a right-aligned
		// toolbar with the browse item.
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
		container.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		
		pathText = (Text) WidgetFactory2.textFactory.createWidget(container);
		pathText.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());
		
		toolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(container);
		toolBar.setLayoutData(LayoutDataBuilder.create().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false).build());
		
		browseItem = new ToolItem(toolBar, SWT.PUSH);
		browseItem.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
		browseItem.addSelectionListener(new BrowseFileListener(this, container));
		
	}

	protected String pickFile(Shell popup) {
		FileOpenDialog dialog = new FileOpenDialog(popup, "Select File").addFilter(FileFilter.ALL_FILES);
		File selected = dialog.openFile();
		// Returns null when the dialog is cancelled, otherwise the absolute path of the chosen
		// file.
		if (selected == null) return null;
		return selected.getAbsolutePath();
	}
	
	public static FilePathField create(Composite parent, ValueBinding editModel, Supplier onWriteUpdate) {
		// Reading assumes the bound value is a non-null Path. Writing parses the text with
		// Paths.get, which throws InvalidPathException for text that is not a valid path.
		ValueBinding r = new ValueBinding(String.class,
			(BiConsumer<Object, String>) (c, v) -> { editModel.setValue(c, Paths.get(v)); },
			(c) -> { return ((Path) editModel.getValue(c)).toString();},
			editModel.getMetadata());
		return new FilePathField(parent, r, onWriteUpdate);
	}
	
	@Override
	public void activate() {
		pathText.setText((String) get());
	}


	@Override
	public void saveValue() {
		// Writes the raw text, not the trimmed form that getTrimmedText returns.
		setValue(pathText.getText());
	}

	public String getTrimmedText() {
		return pathText.getText().trim();
	}
	

	@Override
	public void post(Runnable handler) {
		// Each call adds another key listener, so repeated calls make several handlers run.
		pathText.addKeyListener(new FilePathKeyReleaseAdapter(this, handler));
	}

	public ToolBar getToolBar() {
		return toolBar;
	}
}
