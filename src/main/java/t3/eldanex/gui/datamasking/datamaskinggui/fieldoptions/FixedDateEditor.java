/*
 * Builds the fixed-date editor from a date picker and a time picker, both seeded from
 * MaskingDefaults.createdDate. saveTo joins the picker fields into a Calendar and stores the
 * resulting Date in the field's FixedDateInfo. loadFrom splits a stored Date back into picker
 * fields in the default time zone. registerListeners hooks both pickers to update listeners and
 * sets the description.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.fieldoptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DateTime;
import org.pmw.tinylog.Logger;

import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FixedDateInfo;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskedField;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingDefaults;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingMethod;
import app.task2.DataMaskingUtils;
import app.utils.AppInfo;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

/**
 * @see MaskingMethod#FIXED_DATE
 */
class FixedDateEditor extends AbstractMaskingPane {
	private DateTime timeWidget;
	private DateTime dateWidget;

	public FixedDateEditor(Composite parent, ChangeDispatcher ctr) {
		super(parent, ctr);
		this.optionKey = MaskingMethod.FIXED_DATE;

		DataMaskingUtils.createTechniqueSelector(this, "New date:", cell -> {
			Composite comp = new Composite(cell, SWT.NONE);
			comp.setLayout(GridLayoutBuilder.create().build());
			comp.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).create());
			dateWidget = new DateTime(comp, 8404996);
			dateWidget.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());
			return comp;
		});

		DataMaskingUtils.createTechniqueSelector(this, "New time:", cell -> {
			Composite comp = new Composite(cell, SWT.NONE);
			comp.setLayout(GridLayoutBuilder.create().build());
			comp.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, false).create());
			timeWidget = new DateTime(comp, SWT.TIME);
			timeWidget.setLayoutData(LayoutDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).create());
			return comp;
		});

		// Holds the default date, not the current moment, once setTime runs.
		Calendar now = Calendar.getInstance();
		now.setTime(MaskingDefaults.createdDate);
		// SWT DateTime months are zero-based like Calendar.MONTH, so the value passes through
		// unchanged.
		dateWidget.setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
		timeWidget.setTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
	}

	@Override
	protected void saveTo(MaskedField coll) {
		super.saveTo(coll);
		FixedDateInfo prop = (FixedDateInfo) coll.getConfiguration().get(MaskingMethod.FIXED_DATE);
		SimpleDateFormat dateFormatGmt = new SimpleDateFormat("E MMM dd HH:mm:ss Z yyyy", Locale.US);
		dateFormatGmt.setTimeZone(TimeZone.getTimeZone("GMT+0"));
		Calendar cal = Calendar.getInstance();
		// Calendar.getInstance starts at the current moment, and a six-field set keeps its
		// milliseconds. Date.toString drops them on the text round trip below, so the stored date
		// is in whole seconds.
		cal.set(dateWidget.getYear(), dateWidget.getMonth(), dateWidget.getDay(), timeWidget.getHours(), timeWidget.getMinutes(),
		    timeWidget.getSeconds());
		try {
			// The instant is formatted with Date.toString and parsed back with a matching pattern.
			// On ParseException the error is only logged and setFixedDate is skipped, so the
			// stored date keeps its earlier value.
			prop.setFixedDate(dateFormatGmt.parse(cal.getTime().toString()));
		} catch (ParseException e) {
			Logger.error(e);
		}
	}
	
	@Override
	protected void loadFrom(MaskedField coll) {
		super.loadFrom(coll);
		FixedDateInfo prop = (FixedDateInfo) coll.getConfiguration().get(this.optionKey);
		Calendar cal = Calendar.getInstance();
		cal.setTime(prop.getFixedDate());
		dateWidget.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		timeWidget.setTime(cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND));
	}

	@Override
	protected void registerListeners() {
		dateWidget.addSelectionListener(new FixedDateSelectionListener(this));

		timeWidget.addSelectionListener(new FixedDateMethodUpdateListener(this));
		
		description.setText("This method replaces the field value with a fixed date and time. "
		    + "In case the date is not set explicitly, "
		    + AppInfo.getName()
		    + " will use default values.");
		// Lays the composite out again after the description text changes.
		this.layout();

	}
}
