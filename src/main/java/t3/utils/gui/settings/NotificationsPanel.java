/*
 * Preference section for the toast notification duration and for restoring dismissed dialogs. The
 * duration lives in notificationDuration: the combo's change listener updates it, refresh reloads
 * it from the properties and reselects the combo, and onShow writes it back. Each label is built
 * inside a supplier passed to addItem, which returns the label's text paired with the label. The
 * second row's button hands off to ResetDialogsListener, which uses this panel's content to find
 * its shell.
 */
package t3.utils.gui.settings;

import java.util.Arrays;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.gui.EnumCombo;
import t3.utils.gui.proxy.PreferenceSection;
import app.utils.settings.AppProperties;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

public class NotificationsPanel extends PreferenceSection {
	/**
	 * Working copy of the duration in milliseconds; only onShow stores it.
	 */
	private long notificationDuration = AppProperties.getInstance().getToastNotificationDuration();
	private EnumCombo<Long> durationCombo;

	public NotificationsPanel(Composite parent) {
		super(parent);
	}

	@Override
	protected void createContent(Composite parent) {
		content = new Composite(parent, SWT.NONE);
		content.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(25, 0).spacing(-1, 10).build());
		content.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		createDurationRow(content);
		addSpacer(content);
		createReintroduceRow(content);
	}

	private void createDurationRow(Composite parent) {
		Composite row = new Composite(parent, SWT.NONE);
		// Two columns place the label and the duration combo side by side.
		row.setLayout(GridLayoutBuilder.withPlatformSpacing()
				.spacing(5, 10)
				.marginSize(5, 5)
				.margins(0, 0, 0, 10)
				.columns(2)
				.build());
		row.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		addItem(() -> {
			String value = "Notifications duration:";
			Label label = new Label(row, SWT.NONE);
			label.setText(value);
			return new Pair<>(value, label);
		});

		// Offers 3, 5 or 10 seconds; each value is shown through formatSeconds, so 5000 appears as
		// "5 secs".
		durationCombo = new EnumCombo<>(row, Arrays.asList(3000L, 5000L, 10000L), notificationDuration, this::formatSeconds);
		// A selection only changes the field; nothing is stored until onShow.
		durationCombo.addChangeListener(aLong -> notificationDuration = aLong);
	}

	private void createReintroduceRow(Composite parent) {
		Composite row = new Composite(parent, SWT.NONE);
		row.setLayout(GridLayoutBuilder.withPlatformSpacing()
				.spacing(-1, 5)
				.margins(0, 0, 5, 0)
				.build());
		row.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		// row1 holds the bold heading and row2 the explanation and the button, stacked inside the
		// outer row.
		Composite row1 = new Composite(row, SWT.NONE);
		row1.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).build());
		row1.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		addItem(() -> {
			Label label = new Label(row1, SWT.NONE);
			label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
			String value = "Reintroduce hidden notifications";
			label.setText(value);
			return new Pair<>(value, label);
		});

		Composite row2 = new Composite(row, SWT.NONE);
		row2.setLayout(GridLayoutBuilder.withPlatformSpacing().marginSize(5, 5).spacing(-1, 10).build());
		row2.setLayoutData(LayoutDataBuilder.createDefault().grab(true, false).build());

		addItem(() -> {
			String value = "Reintroduce the dialogs and warnings that you labeled as “Don't show this message again”.";
			Label label = new Label(row2, SWT.NONE);
			label.setText(value);
			return new Pair<>(value, label);
		});

		Button resetNeverAskAgain = new Button(row2, SWT.PUSH);
		resetNeverAskAgain.setText("Reintroduce dialogs and warnings");
		resetNeverAskAgain.addSelectionListener(new ResetDialogsListener(this));
	}

	private String formatSeconds(long val) {
		// Integer division truncates: 3000 gives "3 secs", and 2500 would give "2 secs".
		return val / 1000 + " secs";
	}

	@Override
	protected void onShow() {
		AppProperties.getInstance().setToastNotificationDuration(notificationDuration);
	}

	@Override
	protected void refresh() {
		notificationDuration = AppProperties.getInstance().getToastNotificationDuration();
		durationCombo.select(notificationDuration);
	}

	@Override
	public void resetToDefaults() {
		refresh();
	}
}
