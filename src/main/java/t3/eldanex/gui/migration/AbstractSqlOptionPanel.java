package t3.eldanex.gui.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * Base for option forms in the SQL wizards.
 */
abstract class AbstractSqlOptionPanel extends Composite {

	/* the option values being represented */
	private Object value;
	
	/* avoid re-entrant loading and saving */
	private boolean loading;

	/* set once a value was assigned */
	private boolean initialized;
	
	/**
	 * -1 leaves the width hint to the layout until the header text is measured.
	 */
	private int labelWidth = -1;

	/**
	 * Constructs a document option panel. 
	 * @param parent the parent dialog.
	 * @param text header text for panel
	 */
	public AbstractSqlOptionPanel(Composite parent, String text) {
		super(parent, SWT.NONE);
		this.setLayout(GridLayoutBuilder.create().columns(3).spacing(10,  10).build());

		final Label header = new Label(this, SWT.WRAP);
		header.setText(text);
		addFullWidthCell(header);

		// Label width is the width of twenty X characters clamped to 120..160 pixels, e.g. 140
		// stays 140, 200 becomes 160.
		final GC gc = new GC(header);
		final Point extent = gc.stringExtent("XXXXXXXXXXXXXXXXXXXX");
		if(extent != null)
			this.labelWidth = Math.min(160, Math.max(120, extent.x));
		gc.dispose();
	}

	/**
	 * Get the options being built.
	 * @return options object
	 */
	protected Object get() {
		return this.value;
	}

	/**
	 * Set the option being loaded.
	 * @param value immutable options object
	 */
	protected void setValue(Object value) {
		this.value = value;
		this.initialized = true;
		this.load();
	}

	/**
	 * Load the application values from the options.
	 */
	protected final void load() {

		// Skipped before the first setValue and during nested calls, so modify events fired by
		// loadValue do not save half-loaded editors.
		if(!this.loading && this.initialized) {
			this.loading = true;
			loadValue();
			this.loading = false;
		}
	}

	/**
	 * Save the application values to the options.
	 */
	protected final void onTextModified() {

		// Shares the loading flag with load, so saving never re-enters loading and vice versa. An
		// exception in saveValue leaves the flag set and blocks later loads and saves.
		if(!this.loading && this.initialized) {
			this.loading = true;
			saveValue();
			this.loading = false;
		}
	}
	
	/** Fills the editors from the current value. */
	protected abstract void loadValue();
	
	/** Stores the editor contents in the current value. */
	protected abstract void saveValue();
	

	/**
	 * Returns the cell in the left format (width one).
	 * 
	 * @param child the cell element (e.g. label).
	 */
	protected Control addLabelCell(Control child) {
		child.setLayoutData(LayoutDataBuilder.create()
				.span(1, 1)
				.hint(this.labelWidth, -1)
				.alignment(SWT.LEFT, SWT.CENTER)
				.build());
		return child;
	}

	/**
	 * Returns the cell in the right format (width two).
	 * 
	 * @param child the cell element (e.g. text).
	 */
	protected Control addTextCell(Control child) {
		child.setLayoutData(LayoutDataBuilder.create()
				.span(2, 1)
				.grab(true, false)
				.alignment(SWT.FILL, SWT.CENTER)
				.build());
		return child;
	}

	/**
	 * Returns the cell in the full format (width three).
	 * 
	 * @param child the cell element (e.g. label).
	 */
	protected Control addFullWidthCell(Control child) {
		child.setLayoutData(LayoutDataBuilder.create()
				.span(3, 1)
				.grab(true, false)
				.alignment(SWT.FILL, SWT.CENTER)
				.build());
		return child;
	}

}
