/*
 * Offers a radio choice of scan strategy and writes the choice straight into the ScanSettings
 * shared with the wizard. Full scan is always offered; quick, custom and do-not-scan are created
 * only when their constructor flag allows. Each option's listener sets the mode, and the count
 * where needed, then calls updateButtons so the wizard re-checks isPageComplete and canFinish. The
 * custom panel's combo and spinner are enabled only while Custom is selected. refresh either
 * restores the radio selection from the settings or picks a default and writes it back.
 */
package t3.eldanex.gui.q.fieldchange;

import java.util.Arrays;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.gui.reschema.ScanMode;
import t3.eldanex.gui.reschema.ScanSettings;
import app.utils.AppInfo;
import t3.utils.export.gui.wizard.ExportWizard;
import t3.utils.export.source.OptionGroup;
import t3.utils.export.source.RadioOption;
import t3.utils.export.source.RadioOptionModel;
import app.utils.gui.EnumCombo;
import t3.utils.gui.wizard.BaseWizardPage;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Defines a scan strategy for field inference
 */
public class FieldWizardPage extends BaseWizardPage {

	private final ScanSettings options;

	private final boolean allowDoNotScan;
	private final boolean allowQuickScan;
	private final boolean allowCustomScan;

	/**
	 * Options left null when disallowed; the listeners check customPanel for null before touching
	 * it.
	 */
	private RadioOption quickScanOption = null;
	private RadioOption customScanOption;
	private RadioOption doNotScanOption = null;
	RadioOption fullScanOption;

	private Composite customPanel = null;

	EnumCombo customModeCombo;

	Spinner customCountSpinner;

	public FieldWizardPage(ScanSettings options, boolean allowDoNotScan,
			boolean allowQuickScan, boolean allowCustomScan) {
		super("scanPage");
		setTitle("Scan method");
		setDescription("Select the method " + AppInfo.getEditionName()
				+ " should use to scan documents");
		this.options = options;
		this.allowDoNotScan = allowDoNotScan;
		this.allowQuickScan = allowQuickScan;
		this.allowCustomScan = allowCustomScan;
	}

	@Override
	public void addContent(Composite parent) {
		getShell().setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());
		parent.setLayout(GridLayoutBuilder.create().marginSize(0, 0).build());

		createHeader(parent, getTitle(), getDescription());
		final OptionGroup optionsBox = new OptionGroup(parent, SWT.NONE);
		optionsBox.setLayout(GridLayoutBuilder.create()
				.margins(15, 15, 0, 6).spacing(-1, 15).build());
		optionsBox.setLayoutData(LayoutDataBuilder.create().alignment(SWT.FILL, SWT.FILL).grab(true, false).build());

		if (allowQuickScan) {
			this.quickScanOption = new RadioOption(optionsBox,
					new RadioOptionModel("Quick scan",
							AppInfo.getEditionName()
									+ " will scan the first 200 documents in the selected source.\nThe scan will be short but it may not be able to discover the complete schema."));
			this.quickScanOption.addSelectionListener((Consumer<RadioOption>) radio -> {
				if (customPanel != null) {
					SwtUtils.setEnabledRecursive(customPanel, false);
				}
				// Quick scan always sets the count to 200, matching the option's description.
				options.setScanMode(ScanMode.QUICK);
				options.setNumDocsToScan(200);
				getWizard().getContainer().updateButtons();
			});
		}
		this.fullScanOption = new RadioOption(optionsBox,
				new RadioOptionModel("Full scan",
						AppInfo.getEditionName()
								+ " will scan all documents in the selected source.\nThis scan might take a while, but it will discover the complete schema."));
		this.fullScanOption.addSelectionListener((Consumer<RadioOption>) radio -> {
			if (customPanel != null) {
				SwtUtils.setEnabledRecursive(customPanel, false);
			}
			// Full scan changes only the mode, so numDocsToScan keeps whatever value it had
			// before.
			options.setScanMode(ScanMode.FULL);
			getWizard().getContainer().updateButtons();
		});

		if (allowCustomScan) {
			this.customScanOption = new RadioOption(optionsBox,
					new RadioOptionModel("Custom",
							AppInfo.getEditionName()
									+ " will scan documents in the source according to the option you selected.\nThis gives you finer control over which documents to scan."));

			customPanel = new Composite(optionsBox, SWT.NONE);
			customPanel.setLayout(GridLayoutBuilder.create().columns(3)
					.equalWidthColumns(false).marginSize(0, 0).margins(14, 0, 0, 0).build());
			customPanel.setLayoutData(LayoutDataBuilder.create().build());

			// Only the three sampling modes are listed, each labelled by its enum name.
			customModeCombo = new EnumCombo<>(customPanel,
					Arrays.asList(new ScanMode[] {
							ScanMode.FIRST, ScanMode.LAST,
							ScanMode.RANDOM }),
					(Function<ScanMode, String>) Enum::name);
			customModeCombo.addChangeListener((Consumer<ScanMode>) scanMode-> {
					options.setScanMode(scanMode);
					getWizard().getContainer().updateButtons();
			});
			customCountSpinner = new Spinner(customPanel, SWT.BORDER);
			// The 1–10000 range keeps the count positive while the spinner drives it, which
			// satisfies the > 0 check in isPageComplete.
			customCountSpinner.setMinimum(1);
			customCountSpinner.setMaximum(10000);
			customCountSpinner.setIncrement(1);
			customCountSpinner.setLayoutData(LayoutDataBuilder.create()
					.size(50, -1).build());
			customCountSpinner.addModifyListener((e) -> {
						options.setNumDocsToScan(customCountSpinner
								.getSelection());
						getWizard().getContainer().updateButtons();
			});
			new Label(customPanel, SWT.NONE).setText("documents");

			// Starts disabled; only the Custom option's listener enables it.
			SwtUtils.setEnabledRecursive(customPanel, false);

			// Selecting Custom copies the combo's and the spinner's current values, because their
			// own listeners fire only when those values change.
			this.customScanOption.addSelectionListener((Consumer<RadioOption>) radio->{
					SwtUtils.setEnabledRecursive(customPanel, true);
					options.setScanMode((ScanMode) customModeCombo.getSelectedValue());
					options.setNumDocsToScan(customCountSpinner.getSelection());
					getWizard().getContainer().updateButtons();
			});
		}
		if (allowDoNotScan) {
			this.doNotScanOption = new RadioOption(optionsBox,
					new RadioOptionModel("Do not scan",
							AppInfo.getEditionName()
									+ " will not scan any documents in the selected source.\nThis keeps the current schema untouched."));
			this.doNotScanOption.addSelectionListener((Consumer<RadioOption>) radio->{
							if (customPanel != null) {
								SwtUtils.setEnabledRecursive(customPanel, false);
							}
							options.setScanMode(ScanMode.DO_NOT_SCAN);
							getWizard().getContainer().updateButtons();
					});
		}
	}

	@Override
	public boolean isPageComplete() {
		// A page that is not showing is never complete, and canFinish also requires this page to
		// be the current one.
		if (!isCurrentPage())
			return false;
		if (options.getScanMode() == null)
			return false;
		// Sampling modes need a positive count: FIRST with 0 documents is incomplete, while QUICK,
		// FULL or DO_NOT_SCAN is complete whenever a mode is set.
		if (options.getScanMode().equals(ScanMode.FIRST)
				|| options.getScanMode().equals(ScanMode.RANDOM)
				|| options.getScanMode().equals(ScanMode.LAST)) {
			return options.getNumDocsToScan() > 0;
		}
		return true;
	}

	@Override
	public void refresh() {
		super.refresh();

		final IWizard wizard = getWizard();

		// an export wizard decides which scan options are offered

		if (wizard instanceof ExportWizard) {
			final ExportWizard eWizard = (ExportWizard) wizard;
			quickScanOption.setEnabled(eWizard.supportsQuickScan());
			quickScanOption.setVisible(eWizard.supportsQuickScan());
			quickScanOption.getLayoutData().exclude = !eWizard.supportsQuickScan();

			customScanOption.setEnabled(eWizard.supportsSampleScan());
			customScanOption.setVisible(eWizard.supportsSampleScan());
			customScanOption.getLayoutData().exclude = !eWizard.supportsSampleScan();
			customPanel.setVisible(eWizard.supportsSampleScan());
			((GridData) customPanel.getLayoutData()).exclude = !eWizard.supportsSampleScan();
			customPanel.getParent().layout(true, true);
		}

		// Restores the radio selection from the current settings. For example, mode RANDOM with
		// 500 documents falls through to the default case: Custom is selected, the combo shows
		// RANDOM and the spinner shows 500.
		if (wizard instanceof FieldWizard
				|| wizard.getContainer().getCurrentPage() instanceof FieldWizardPage) {
			final ScanMode mode = options.getScanMode();
			switch (mode) {
			case QUICK:
				quickScanOption.setSelected(true);
				break;
			case FULL:
				fullScanOption.setSelected(true);
				fullScanOption.requestFocus();
				break;
			case DO_NOT_SCAN:
				doNotScanOption.setSelected(true);
				doNotScanOption.requestFocus();
				break;
			// Any mode other than QUICK, FULL or DO_NOT_SCAN selects Custom, and the combo and
			// spinner are loaded from the settings.
			default:
				customScanOption.setSelected(true);
				customScanOption.requestFocus();
				customModeCombo.select(mode);
				customCountSpinner.setSelection(options.getNumDocsToScan());
				SwtUtils.setEnabledRecursive(customPanel, true);
			}
		} else {
			// Otherwise a default is chosen: quick scan when it exists and is enabled, else full
			// scan, and that choice is written back into the settings.
			if (quickScanOption != null && quickScanOption.isEnabled()) {
				quickScanOption.setSelected(true);
				options.setScanMode(ScanMode.QUICK);
				options.setNumDocsToScan(200);
			} else {
				fullScanOption.setSelected(true);
				options.setScanMode(ScanMode.FULL);
			}
		}

	}
}
