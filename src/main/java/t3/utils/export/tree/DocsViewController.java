/*
 * Builds a pair of radio buttons for choosing one of two export destinations. The "active" choice
 * uses a clipboard target and disables the path field, and the "inactive" choice enables a path
 * text field for a file. The controls are created in the parent composite passed to the
 * constructor, not inside this composite. Each edit in the text field is stored in path and clears
 * lastCheckedPath, so isvalidPath validates again only after a change. getDestination then returns
 * either the clipboard target or a file export built from the resolved path, and subclasses supply
 * the labels and the path validation.
 */
package t3.utils.export.tree;

import com.google.common.base.Strings;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.utils.export.ClipboardSaveTarget;
import app.utils.export.FileExport;
import app.utils.export.ValueWrapper;
import app.utils.gui.TextFieldHolder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public abstract class DocsViewController extends Composite {
	private TextFieldHolder pathField;
	private String lastCheckedPath = null;
	private String path = "";
	private ClipboardSaveTarget exportDestination = null;
	private boolean pathDisabled;
	private Button toggleActive;
	private Button toggleInactive;
	
	protected abstract String getActiveLabel();
	protected abstract String getInactiveLabel();
	protected abstract String validatePath(String path);
	protected abstract String getPathLabelText();
	
	public DocsViewController(Composite parent, int style) {
		super(parent, style);	
		buildControls(parent);
	}
	
	/**
	 * Returns null while the clipboard option is chosen. A relative path such as "out/a.csv" is
	 * resolved against the user.home system property, and stays relative if that property is
	 * absent.
	 */
	public Path getPath() {
		if (pathDisabled) {
			return null;
		}
		Path retVal = Paths.get(path);
		if (!retVal.isAbsolute()) {
			String userHome = System.getProperty("user.home");
			if (userHome != null) {
				retVal = Paths.get(userHome, path);
			}
		}
		return retVal;
	}

	/**
	 * True when the clipboard option makes the path irrelevant, or when the current text has
	 * already passed validation.
	 */
	private boolean isPathUnchanged() {
		if (pathDisabled) {
			return true;
		}
		return lastCheckedPath != null && lastCheckedPath.equals(path);
	}

	private void buildControls(Composite parent) {
		Display display = parent.getDisplay();
		exportDestination = ClipboardSaveTarget.create(display);
		
		Composite targetPanelComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = GridLayoutBuilder.withPlatformSpacing().columns(2).equalWidthColumns(false).build();
		targetPanelComposite.setLayout(gridLayout);
		targetPanelComposite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
			
		// The initial state selects the file option, matching pathDisabled's default of false.
		boolean useClipboard = false;
		
		toggleActive = new Button(targetPanelComposite, SWT.RADIO);
		toggleActive.setLayoutData(LayoutDataBuilder.createDefault().build());
		toggleActive.addSelectionListener(new UnwindListener(this));
		toggleActive.setSelection(useClipboard);

		Label copyLabel = new Label(targetPanelComposite, SWT.NONE);
		copyLabel.setText(getActiveLabel());

		toggleInactive = new Button(targetPanelComposite, SWT.RADIO);
		toggleInactive.setLayoutData(LayoutDataBuilder.createDefault().build());
		toggleInactive.setSelection(!useClipboard);

		Label saveInFileLabel = new Label(targetPanelComposite, SWT.NONE);
		saveInFileLabel.setText(getInactiveLabel());
				
		// The same listener instance is attached to both the radio button and its label, so either
		// one switches the mode through setDisabled or setEnabled.
		MouseAdapter copyMouseListener = createMouseAdapter(this::setDisabled);
		copyLabel.addMouseListener(copyMouseListener);
		toggleActive.addMouseListener(copyMouseListener);

		MouseAdapter saveInFileMouseListener = createMouseAdapter(this::setEnabled);
		saveInFileLabel.addMouseListener(saveInFileMouseListener);
		toggleInactive.addMouseListener(saveInFileMouseListener);

		// Empty cell in front of the path field
		new Label(targetPanelComposite, SWT.NONE);
		// Every edit resets lastCheckedPath, so the next isvalidPath call runs validatePath again.
		pathField = TextFieldHolder
				.create(targetPanelComposite, newPath -> {
							path = newPath;
							lastCheckedPath = null;
						},
						this::getPathLabelText)
				.build();
		// Syncs path with whatever initial value the field holds.
		path = pathField.getValue();
	}
	
	/**
	 * Returns an empty string when the path is valid or unchanged since the last successful check,
	 * otherwise the subclass's message. A failing path is not remembered, so it is validated again
	 * on every call.
	 */
	public String isvalidPath() {
		if (!isPathUnchanged()) {
			String invalidMsg = validatePath(path);
			if (!Strings.isNullOrEmpty(invalidMsg)) {
				return invalidMsg;
			}
			lastCheckedPath = path;
		}
		return "";
	}
	
	final void setDisabled() {
		pathDisabled = true;
		toggleActive.setSelection(true);
		toggleInactive.setSelection(false);
		SwtUtils.setEnabledRecursive(pathField, false);
	}

	private void setEnabled() {
		pathDisabled = false;
		toggleInactive.setSelection(true);
		toggleActive.setSelection(false);
		SwtUtils.setEnabledRecursive(pathField, true);
		// Moves focus to the text only while its content still needs validation.
		if (!isPathUnchanged()) {
			pathField.focusText();
		}
	}
	
	private static MouseAdapter createMouseAdapter(Runnable runnable) {
		return new DoubleClickListener(runnable);
	}

	public final boolean isDisabled() {
		return pathDisabled;
	}
	
	public ValueWrapper getDestination() {
		if (pathDisabled) {
			return exportDestination;
		} else {
			return FileExport.fromPath(getPath());
		}
	}

	/**
	 * Switches to file mode before storing the value, so getPath and getDestination use the
	 * supplied path.
	 */
	public void setPath(String path) {
		setEnabled();
		this.path = path;
		pathField.setValue(path);
	}
	
	/**
	 * Falls back to clipboard mode and empties the field; the path field itself is not assigned
	 * here.
	 */
	public void clearPath() {
		setDisabled();
		pathField.setValue("");
	}
}
