/*
 * Preferences panel for choosing which shell executable to run, an optional mongorc.js file and
 * two query-tab options. It builds three stacked sections and hands widget events to the small
 * listener classes of this package, which reach back into its package-private fields and helpers.
 * Callers load state through setShell and the other setters and read it back through
 * getSelectedShell and the getters. Versions in the bundled-shell labels are fetched on background
 * threads and applied later on the UI thread, so those labels first appear without a version.
 */
package t3.utils.connman.shell;

import com.google.common.base.Strings;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.cyretor.MongoCliTool;
import app.utils.AppInfo;
import app.utils.NamedThread;
import app.utils.Platform2;
import app.utils.TriState;
import t3.utils.connman.version.ToolVersionNumber;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.shell2.ShellFactory;
import t3.utils.shell2.UserSpecifiedShell;
import t3.utils.shell2.ShellVersion;
import t3.utils.shell2.BundledShell;
import t3.utils.shell2.OnPathShell;
import t3.utils.shell2.ToolDescriptor;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.TriStateCheckbox;
import t3.utils.widgets.WidgetFactory2;

public class ShellSettingsPanel extends Composite {
	
	Button mongoshRadio;
	/**
	 * Bundled shell identifiers, used both for the version lookup and for building the descriptor
	 * in getSelectedShell.
	 */
	private final ShellVersion mongoshVersion = ShellVersion.VSH;

	Button mongoRadio;
	private final ShellVersion mongoVersion = ShellVersion.V50;
	
	Button pathRadio;
	Button customExecutableRadio;
	
	/**
	 * Kept private; listeners toggle them only through setExecutableEnabled, which also refreshes
	 * the icon.
	 */
	private ToolItem executablePickerItem;
	private ToolBar executableToolBar;

	/**
	 * Package-private so MongorcToggleListener can enable it together with the checkbox.
	 */
	ToolBar mongorcToolBar;
	
	Text executableText;
	
	Text mongorcText;
	
	Button mongorcCheck;
	
	/**
	 * Three-state checkbox, set and read as a nullable Boolean through TriState.
	 */
	private TriStateCheckbox autoExecuteOption;
	
	private Button disableQueryAssistCheck;
	

	/**
	 * Builds every child widget at once; no radio is selected until setShell is called.
	 */
	public ShellSettingsPanel(Composite parent) {
		super(parent, SWT.NONE);
		initLayout();
	}
	

	private void initLayout() {
		setLayout(GridLayoutBuilder.withPlatformSpacing().build());
		// 4 is SWT.FILL, so the panel fills its cell both ways and takes spare space.
		setLayoutData(LayoutDataBuilder.createDefault().alignment(4, 4).grab(true, true).build());
		
		// Sections appear in the order they are created.
		createShellSection();
		createMongorcSection();
		createQueryOptionsSection();
	}

	
	private void createQueryOptionsSection() {
		var composite = new Composite(this, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(0, 20).build());
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// The tri-state wrapper exposes its underlying checkbox, which carries the label text.
		autoExecuteOption = new TriStateCheckbox(composite);
		autoExecuteOption.getCheckBox().setText("Automatically execute the default query when opening a new IntelliShell tab");

		disableQueryAssistCheck = new Button(composite, SWT.CHECK);
		disableQueryAssistCheck.setText("Disable Query Assist by default for new IntelliShell tabs");
		
	}

	
	/**
	 * Four-column grid: the checkbox spans the row, the path field takes three columns and the
	 * picker toolbar the last. Field and toolbar start disabled and the box unticked, matching the
	 * rule that they are enabled only while it is ticked.
	 */
	private void createMongorcSection() {
		var composite = new Composite(this, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(5, 10).columns(4).build());
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		mongorcCheck = new Button(composite, SWT.CHECK);
		mongorcCheck.setLayoutData(LayoutDataBuilder.createCentered().span(4, 1).build());
		mongorcCheck.setText("Use the following mongorc.js file");
		
		mongorcText = (Text) WidgetFactory2.textFactory.createWidget(composite);
		mongorcText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).span(3, 1).build());

		mongorcToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite);
		mongorcToolBar.setLayoutData(LayoutDataBuilder.createDefault().build());
		
		var item = new ToolItem(mongorcToolBar, SWT.PUSH);
		item.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
		item.addSelectionListener(new MongorcPathListener(this));
		// Disabling the toolbar also makes its item report itself disabled, which updateItemIcon
		// relies on.
		mongorcToolBar.setEnabled(false);
		
		// The listener gets the item so it can refresh its icon after toggling the toolbar.
		mongorcCheck.addSelectionListener(new MongorcToggleListener(this, item));
		mongorcCheck.setSelection(false);
		mongorcText.setEnabled(false);
		
		// Runs after the toolbar is disabled, so Linux starts with the disabled picker image.
		updateItemIcon(item);
	}


	/**
	 * Lays out four radio rows in a four-column grid: bundled mongosh, bundled mongo, PATH lookup
	 * with its note, and custom executable with a path field and picker. Without bundled shells,
	 * both bundled radios shrink to one column and are disabled, and a note toolbar fills the
	 * remaining three columns.
	 */
	private void createShellSection() {
		
		var composite = new Composite(this, SWT.NONE);
		composite.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(2, 5).columns(4).build());
		composite.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		
		mongoshRadio = new Button(composite, SWT.RADIO);
		// Label starts without a version; refreshMongoshVersion fills it in later.
		mongoshRadio.setText(shellLabel("mongosh", ""));
		
		refreshMongoshVersion();
		
		mongoshRadio.addSelectionListener(new MongoshRadioListener(this));
		mongoshRadio.setLayoutData(LayoutDataBuilder.createCentered().span(4, 1).build());
		
		
		// Computed once and reused by all three layout branches below.
		boolean unbundled = ! ShellFactory.isBundledAvailable();
		
		if (unbundled) {
			
			mongoshRadio.setEnabled(false);
			mongoshRadio.setLayoutData(LayoutDataBuilder.createCentered().span(1, 1).build());
			// Stored so setEnabled can grey the note; it stays null when bundled shells exist,
			// hence the null checks there.
			mongoshBundleNote = SwtUtils.createToolBar(composite, "This option is only available in versions of Nimbus Desk with bundled MongoDB Shells.", 200);
			mongoshBundleNote.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.CENTER).span(3, 1).grab(false, false).build());
			
		} else {
			mongoshRadio.setLayoutData(LayoutDataBuilder.createCentered().indent(0, Platform2.isLinux() ? 7 : 2).span(4, 1).build());
		}

		
		mongoRadio = new Button(composite, SWT.RADIO);
		mongoRadio.setText(shellLabel("mongo", ""  ));
		
		refreshMongoVersion();

		mongoRadio.addSelectionListener(new MongoRadioListener(this));
		

		if (unbundled) {
			
			mongoRadio.setEnabled(false);
			mongoRadio.setLayoutData(LayoutDataBuilder.createCentered().span(1, 1).build());
			mongoBundleNote = SwtUtils.createToolBar(composite, "This option is only available in versions of Nimbus Desk with bundled MongoDB Shells.", 200);
			mongoBundleNote.setLayoutData(LayoutDataBuilder.createDefault().alignment(SWT.LEFT, SWT.CENTER).span(3, 1).grab(false, false).build());
			
		} else {
			mongoRadio.setLayoutData(LayoutDataBuilder.createCentered().indent(0, Platform2.isLinux() ? 7 : 2).span(4, 1).build());
		}
		
		pathRadio = new Button(composite, SWT.RADIO);
		
		if (unbundled) {
			
			// The negative indent mirrors the 7 or 2 indent that the bundled rows get when they
			// are available.
			pathRadio.setLayoutData(LayoutDataBuilder.createCentered().indent(0, Platform2.isLinux() ? -7 : -2).span(2, 1).build());
			
		} else {
			pathRadio.setLayoutData(LayoutDataBuilder.createCentered().span(2, 1).build());	
		}
		
		pathRadio.setText("Use the 'mongo' or 'mongosh' executable found on the 'PATH' environment variable");
		pathRadio.addSelectionListener(new PathRadioListener(this));
		
		// Unlike the bundle notes, this note always exists, so setEnabled uses it without a null
		// check.
		pathNote = SwtUtils.createToolBar(composite, "This option will look for a 'mongo' executable defined in the system PATH. "
				+ "If not found, it will look for a 'mongosh' executable instead.", 200);
		
		if (unbundled) {
			if (Platform2.isLinux()) {
				pathNote.setLayoutData(LayoutDataBuilder.createDefault().indent(0, -5).build());
			}	
		}
		
		customExecutableRadio = new Button(composite, SWT.RADIO);
		customExecutableRadio.setLayoutData(LayoutDataBuilder.createCentered().span(4, 1).build());
		customExecutableRadio.setText("Use the following 'mongo' or 'mongosh' (starting from 1.1.1) executable:");
		
		// A nested two-column grid keeps the path field and picker on one row, with the field
		// stretching.
		var composite1 = new Composite(composite, SWT.NONE);
		composite1.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(0, Platform2.isLinux() ? 7 : 2).spacing(5,  -1).columns(2).build());
		composite1.setLayoutData(LayoutDataBuilder.createDefault().span(4, 1).grab(true, false).build());

		executableText = (Text) WidgetFactory2.textFactory.createWidget(composite1);
		executableText.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());
		// Starts disabled; ExecutableRadioListener and setShell enable it.
		executableText.setEnabled(false);
		customExecutableRadio.addSelectionListener(new ExecutableRadioListener(this));

		executableToolBar = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(composite1);
		executableToolBar.setLayoutData(LayoutDataBuilder.createDefault().build());

		executablePickerItem = new ToolItem(executableToolBar, SWT.PUSH);
		executablePickerItem.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
		executablePickerItem.addSelectionListener(new ExecutablePathListener(this));
		// Disabling the toolbar is what disables the picker item.
		executableToolBar.setEnabled(false);
	}

	/**
	 * The two bundle notes are created only when no bundled shells exist; otherwise they stay
	 * null.
	 */
	private ToolBar mongoshBundleNote;
	private ToolBar mongoBundleNote;
	private ToolBar pathNote;
	
	
	/**
	 * Adds a version part only for a non-empty version, dropping one leading "version " prefix.
	 * Example: tool 'mongo' with "version 5.0.1" gives "Use the 'mongo' executable (ver. 5.0.1)
	 * bundled with " plus the app name; a null version leaves out the parenthesis.
	 */
	private String shellLabel(String tool, String version) {
		return "Use the '" + tool + "' executable " 
				+ (Strings.isNullOrEmpty(version) ? "" : "(ver. " + version.replaceFirst("version ", "") + ") ") 
				+ "bundled with " + AppInfo.getName();
	}


	/**
	 * Toggles the custom path field and picker together, then refreshes the icon, which must come
	 * after the toolbar change.
	 */
	final void setExecutableEnabled(boolean enabled) {
		executableText.setEnabled(enabled);
		executableToolBar.setEnabled(enabled);
		updateItemIcon(executablePickerItem);
	}


	/**
	 * Acts only on Linux, swapping between a disabled copy of the current image and the registry
	 * picker icon. ToolItem.isEnabled also reflects the parent toolbar, so callers change the
	 * toolbar first and call this afterwards; the reverse order would pick the stale image.
	 */
	final void updateItemIcon(ToolItem item) {

		if (Platform2.isLinux()) {
			if (!item.isEnabled() && item.getImage() != null) {
				item.setImage(SwtUtils.createDisabledImage(item.getImage()));
			} else {
				item.setImage(IconRegistry2.getIcon(GuiIcon.FilePicker));
			}
		}
	}
	

	/**
	 * Keeps the lookup off the UI thread, then posts the label change through asyncExecOnDisplay,
	 * because SWT widgets may be changed only on the display thread. Each call starts a new
	 * thread.
	 */
	final void refreshMongoVersion() {
		new NamedThread(() -> {
			var version = fetchVersion(mongoVersion);
			SwtUtils.asyncExecOnDisplay(() -> setShellVersionLabel("mongo", version));
		}, "IntelliShellPreferences::updateMongoVersion").start();
	}

	/**
	 * Same flow as refreshMongoVersion for the mongosh label; it also runs on each selection of
	 * that radio.
	 */
	final void refreshMongoshVersion() {
		new NamedThread(() -> {
			var version = fetchVersion(mongoshVersion);
			SwtUtils.asyncExecOnDisplay(() -> setShellVersionLabel("mongosh", version));
		}, "IntelliShellPreferences::updateMongoshVersion").start();

	}

	
	/**
	 * Resolves the bundled shell for the given version and returns its full version string. Any
	 * exception is logged at debug level and yields null, which shellLabel turns into a label
	 * without a version part.
	 */
	private String fetchVersion(ShellVersion p) {
		ToolVersionNumber v = null;
		
		try {
			v = MongoCliTool.fromDescriptor(ShellFactory.getBundledShellFor(p)).getVersion();
		} catch (Exception e) {
			Logger.debug(e);
		}
		
		return v == null ? null : v.toFullString();
	}

	/**
	 * Every state other than the 'mongo' radio being selected reports the mongosh version,
	 * including PATH, custom or no selection.
	 */
	public ShellVersion getSelectedVersion() {
		if (mongoRadio.getSelection()) {
			return mongoVersion;
		} else {
			return mongoshVersion;
		}
	}
	
	
	/**
	 * Clears every radio and the path field first, because setSelection on an SWT radio in code
	 * does not deselect its siblings. Bundled shells choose mongo or mongosh by the legacy flag,
	 * PATH shells the PATH radio, and user-specified shells the custom radio with its path;
	 * anything else, null included, falls back to mongosh.
	 */
	public void setShell(ToolDescriptor shell) {
		
		resetSelection();
		
		if (shell instanceof BundledShell) {
			if (((BundledShell) shell).isLegacyShell()) {
				mongoRadio.setSelection(true);	
			} else {
				mongoshRadio.setSelection(true);
			}
			
		} else if (shell instanceof OnPathShell) {
			pathRadio.setSelection(true);
		}  else if (shell instanceof UserSpecifiedShell) {
			customExecutableRadio.setSelection(true);
			
			// Re-enables the field that resetSelection disabled before its text is filled in.
			setExecutableEnabled(true);
			executableText.setText(shell.getExecutablePath());
		} else {
			mongoshRadio.setSelection(true);	
		}
	}
	

	
	/**
	 * Leaves no radio selected and the custom field empty and disabled.
	 */
	private void resetSelection() {
		mongoRadio.setSelection(false);
		mongoshRadio.setSelection(false);
		pathRadio.setSelection(false);
		customExecutableRadio.setSelection(false);
		mongoshRadio.setSelection(false);
		executableText.setText("");
		setExecutableEnabled(false);
	}


	/**
	 * Checks the radios in a fixed order and builds the matching descriptor; the custom path text
	 * is passed unchanged. Returns null when no radio is selected, for example before setShell.
	 */
	public ToolDescriptor getSelectedShell() {
		if (mongoRadio.getSelection()) {
			return ShellFactory.getBundledShellFor(mongoVersion);
		} else if (mongoshRadio.getSelection()) {
			return ShellFactory.getBundledShellFor(mongoshVersion);
		} else if (pathRadio.getSelection()) {
			return ShellFactory.newOnPathShell();
		} else if (customExecutableRadio.getSelection()) {
			return ShellFactory.newUserSpecifiedShell(executableText.getText());
		}

		return null;
	}


	public void setAutoExecute(Boolean autoExecute) {
		// Ignored once the widget is no longer alive.
		if (!SwtUtils.isWidgetAlive(autoExecuteOption)) {
			return;
		}

		autoExecuteOption.setState(TriState.fromBoolean(autoExecute));
	}

	public Boolean getAutoExecute() {
		// A disposed checkbox reads as null, the same as an unset value.
		if (!SwtUtils.isWidgetAlive(autoExecuteOption)) {
			return null;
		}

		return autoExecuteOption.getState().toBoolean();
	}
	

	// The checkbox disables the assist, so its state is the inverse of the flag
	public void setQueryAssistEnabled(boolean queryAssistEnabled) {
		// Skipped once the checkbox is disposed.
		if (!SwtUtils.isWidgetAlive(disableQueryAssistCheck)) {
			return;
		}

		disableQueryAssistCheck.setSelection(!queryAssistEnabled);
	}
	

	public boolean isQueryAssistEnabled() {
		if (!SwtUtils.isWidgetAlive(disableQueryAssistCheck)) {
			// With the checkbox gone, query assist counts as enabled.
			return true;
		}

		return !disableQueryAssistCheck.getSelection();
	}


	/**
	 * Ticks or clears the box, then enables the path field and picker only if it is ticked and the
	 * panel itself is enabled, so a ticked value loaded into a disabled panel stays greyed.
	 */
	public void setMongorcEnabled(boolean mongorcEnabled) {
		if (SwtUtils.isWidgetDisposedOrNull(mongorcCheck)) {
			return;
		}

		mongorcCheck.setSelection(mongorcEnabled);
		mongorcText.setEnabled(mongorcCheck.getSelection() && isEnabled());
		mongorcToolBar.setEnabled(mongorcCheck.getSelection() && isEnabled());
	}
	

	public void setMongorcPath(String mongorcPath) {
		if (SwtUtils.isWidgetDisposedOrNull(mongorcText)) {
			return;
		}

		// SWT's Text.setText rejects null, so the path must be non-null.
		mongorcText.setText(mongorcPath);
	}
	

	public String getMongorcPath() {
		if (SwtUtils.isWidgetDisposedOrNull(mongorcText)) {
			return null;
		}

		// Raw field text; null is returned only when the field is disposed.
		return mongorcText.getText();
	}


	public boolean isMongorcActive() {
		if (SwtUtils.isWidgetDisposedOrNull(mongorcCheck) || SwtUtils.isWidgetDisposedOrNull(mongorcText)) {
			return false;
		}
		
		// An empty path counts as inactive even with the box ticked.
		return mongorcCheck.getSelection() && !Strings.isNullOrEmpty(getMongorcPath());
	}


	/**
	 * Runs on the UI thread from the refresh methods; it returns early if the panel was disposed
	 * while the lookup ran. Only the radio named by tool is relabelled.
	 */
	private void setShellVersionLabel(String tool, String version) {
		
		if (SwtUtils.isWidgetDisposedOrNull(this)) {
			return;
		}
		
		if (tool.equals("mongosh") && !SwtUtils.isWidgetDisposedOrNull(mongoshRadio)) {	
			mongoshRadio.setText(shellLabel(tool, version));
		} else if (tool.equals("mongo") && !SwtUtils.isWidgetDisposedOrNull(mongoRadio)) {
			mongoRadio.setText(shellLabel(tool, version));
		}

		// Re-lays out the parent composite shared by both radios, and its descendants, so the
		// longer label gets room.
		mongoRadio.getParent().layout(true, true);
	}


	/**
	 * Passes enablement on to each child, since widgets here keep their own enabled states.
	 * Bundled radios stay disabled whenever no bundled shell exists. The custom and mongorc fields
	 * follow both the panel flag and their own radio or checkbox, so re-enabling the panel
	 * restores what the user had chosen.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		var bundled = ShellFactory.isBundledAvailable();
		
		mongoshRadio.setEnabled(bundled && enabled);
		mongoRadio.setEnabled(bundled && enabled);
		customExecutableRadio.setEnabled(enabled);
		// Goes through setExecutableEnabled so the Linux picker icon follows the new state.
		setExecutableEnabled(customExecutableRadio.getSelection() && enabled);
		pathRadio.setEnabled(enabled);
		mongorcCheck.setEnabled(enabled);
		mongorcText.setEnabled(mongorcCheck.getSelection() && enabled);
		mongorcToolBar.setEnabled(mongorcCheck.getSelection() && enabled);		
		autoExecuteOption.getCheckBox().setEnabled(enabled);
		disableQueryAssistCheck.setEnabled(enabled);

		if (mongoshBundleNote != null) {
			mongoshBundleNote.setEnabled(enabled);
			// Each item of the note toolbar is toggled as well as the toolbar itself.
			Arrays.stream(mongoshBundleNote.getItems()).forEach(i -> i.setEnabled(enabled));
		}
		if (mongoBundleNote != null) {
			mongoBundleNote.setEnabled(enabled);
			Arrays.stream(mongoBundleNote.getItems()).forEach(i -> i.setEnabled(enabled));
		}
		pathNote.setEnabled(enabled);
		Arrays.stream(pathNote.getItems()).forEach(i -> i.setEnabled(enabled));		
	}
}
