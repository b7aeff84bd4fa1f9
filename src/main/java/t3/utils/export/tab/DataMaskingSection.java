/*
 * Builds the data masking block of an export unit tab: a bold title, a status line and a toolbar
 * button that opens the field masking editor. The status text and the button's enabled state come
 * from the tab's export settings, and updateStatusText and updateEditorEnabled are public so the
 * tab can refresh them after those settings change. Hiding the section through setVisible also
 * switches data masking off in the settings.
 */
package t3.utils.export.tab;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.gui.datamasking.ExportTypes;
import eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ConfigNode;
import app.task2.DataMaskingUtils;
import app.utils.TextUtils2;
import t3.utils.export.csvoptions.ExportUnitTab;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;
import t3.utils.widgets.WidgetFactory2;

public class DataMaskingSection
{
	/**
	 * Supplies the export settings read for the source type, the masking mapping and the enable
	 * flag.
	 */
	final ExportUnitTab context;
	final Shell parentShell;
	Composite section;
	private Label statusLabel;
	private ToolItem editorItem;

	public DataMaskingSection(Composite parent, ExportUnitTab context, Shell parentShell)
	{
		this.context = context;
		this.parentShell = parentShell;
		createSection(parent);
	}

	private void createSection(Composite parent)
	{
		section = new Composite(parent, SWT.NONE);
		section.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).equalWidthColumns(false).build());
		section.setLayoutData(LayoutDataBuilder.create().grab(true, false).build());

		SwtUtils.createSeparator(section, new Point(2, 1));

		Label title = new Label(section, SWT.NONE);
		title.setText("Data Masking");
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		title.setLayoutData(LayoutDataBuilder.create().span(2, 1).build());

		statusLabel = new Label(section, SWT.NONE);
		statusLabel.setLayoutData(LayoutDataBuilder.create().span(2, 1).grab(true, false).build());
		updateStatusText();

		ToolBar tb = (ToolBar) WidgetFactory2.toolBarFactory.createWidget(section);
		tb.setLayoutData(LayoutDataBuilder.create().grab(false, false).build());
		tb.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(2, 0).build());

		editorItem = new ExportToolItem(this, tb, SWT.PUSH);
		editorItem.setImage(IconRegistry2.getIcon(GuiIcon.DataMasking));
		editorItem.setText("Open field masking editor");
		editorItem.addSelectionListener(new ApplyUnitListener(this));

		updateEditorEnabled();
	}

	public ToolItem getEditorItem()
	{
		return editorItem;
	}

	public void updateEditorEnabled()
	{
		if (SwtUtils.isWidgetAlive(editorItem))
		{
			// The editor button is enabled only when ExportTypes accepts the settings' current
			// source.
			editorItem.setEnabled(ExportTypes.isExportType(context.getExportSettings().getSource()));
		}
	}

	public void updateStatusText()
	{
		// Does nothing unless both the status label and the editor button exist and are not
		// disposed.
		if (SwtUtils.isWidgetDisposedOrNull(statusLabel) || SwtUtils.isWidgetDisposedOrNull(editorItem))
		{
			return;
		}

		if (!DataMaskingUtils.isUltimateFeatureEnabled())
		{
			statusLabel.setText("This option is currently only supported in the Ultimate Edition of Quarry Desk");
			return;
		}

		// A null mapping and a mapping with zero masked fields show the same text.
		ConfigNode root = context.getExportSettings().getDataMasking().getMapping();
		if (root != null)
		{
			int maskedCount = root.getMaskedFieldCount();
			if (maskedCount == 0)
			{
				statusLabel.setText("There are currently no masked fields");
			}
			else
			{
				// For example, a count of 3 gives "There are 3 ... masked", with the noun form
				// taken from TextUtils2.pluralize; a count of 1 uses "is".
				statusLabel.setText("There " + (maskedCount > 1 ? "are" : "is") + " " + maskedCount + " " + TextUtils2.pluralize("field", maskedCount) + " masked");
			}
		}
		else
		{
			statusLabel.setText("There are currently no masked fields");
		}
	}

	public void setVisible(boolean visible)
	{
		section.setVisible(visible);
		((GridData) section.getLayoutData()).exclude = !visible;
		if (!visible)
		{
			// Hiding clears the masking flag, so a hidden section cannot leave masking active;
			// showing the section again does not turn masking back on.
			context.getExportSettings().setDataMaskingEnabled(false);
			updateStatusText();
		}
		// Relayout so the exclude flag and the new visibility take effect.
		section.layout();
	}
}
