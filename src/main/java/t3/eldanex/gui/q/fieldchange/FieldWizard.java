/*
 * Single-page wizard that collects scan settings through a FieldWizardPage. It works on its own
 * copy of the supplied settings, which the page edits and callers read back through getOptions.
 * The three allow flags are passed through to the page. Finish is enabled only when that page is
 * current and complete.
 */
package t3.eldanex.gui.q.fieldchange;

import t3.eldanex.gui.reschema.ScanSettings;
import t3.utils.gui.wizard.WizardBase;

public class FieldWizard extends WizardBase {
	private final ScanSettings options;
	private final String title;
	private final boolean allowDoNotScan;
	private final boolean allowQuickScan;
	private final boolean allowCustomScan;

	private FieldWizardPage scanPage;

	public FieldWizard(String title, boolean allowDoNotScan,
			boolean allowQuickScan, boolean allowCustomScan,
			ScanSettings options) {
		this.title = title;
		this.allowDoNotScan = allowDoNotScan;
		this.allowQuickScan = allowQuickScan;
		this.allowCustomScan = allowCustomScan;
		// Only the scan mode and the document count are copied, so the page edits this copy and
		// not the caller's object.
		final ScanSettings opts1 = new ScanSettings();
		opts1.setScanMode(options.getScanMode());
		opts1.setNumDocsToScan(options.getNumDocsToScan());
		this.options = opts1;
	}

	@Override
	public void addPages() {
		this.scanPage = new FieldWizardPage(options, allowDoNotScan,
				allowQuickScan, allowCustomScan);
		addBasePage(scanPage);
	}

	@Override
	public boolean canFinish() {
		return (scanPage.equals(getContainer().getCurrentPage()))
				&& scanPage.isPageComplete();
	}

	public ScanSettings getOptions() {
		return options;

	}

	@Override
	public String getWindowTitle() {
		return title;
	}

}
