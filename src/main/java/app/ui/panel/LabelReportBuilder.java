package app.ui.panel;

import static t3.utils.widgets.LayoutDataBuilder.create;
import static t3.utils.widgets.LayoutDataBuilder.fillDefaults;
import static t3.utils.widgets.LayoutDataBuilder.swtDefaults;
import static t3.utils.widgets.SwtUtils.scaleX;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Widget;

/**
 * Represents label report builder.
 */
class LabelReportBuilder extends InfoSectionBase
{
  /**
   * The widest statistic name added so far, -1 while none was added.
   */
  private int          maxLabelWidth = -1;
  /**
   * The panel that displays the report.
   */
  final SchemaExplorerPanel panel;
  /**
   * Creates a new label report for the given panel.
   * @param panel - the panel to display the statistics
   */
  public LabelReportBuilder(final SchemaExplorerPanel panel)
  {
    // The statistics composite is shared, so creating a builder throws away the previous report.
    this.panel = panel;
    //remove all children as we re-use the same statistics content composite
    Arrays.stream(this.panel.statsContent.getChildren()).forEach(Widget::dispose);
  }

  @Override
	protected void addRow(String stat, String value, String def)
  {
    final Label row;
    final GridData data;
    if (stat != null)
    {
      // Labelled rows fill one cell beside their name; unlabelled rows span both columns.
      data = fillDefaults().grab(true, false).create();// horizontal grab space
      Label statName = new Label(this.panel.statsContent, SWT.NONE);
      statName.setText(stat);
      statName.setFont(toBold(statName.getFont()));
      statName.setLayoutData(swtDefaults().create());

      statName.setToolTipText(def);
      statName.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
      row = statName;
      // Tracks the widest name, which sets the minimum scroll width below.
      this.maxLabelWidth = Math.max(this.maxLabelWidth, row.computeSize(SWT.DEFAULT, SWT.DEFAULT).x);
    }
    else
    {
      value = "    - " + value;
      data = fillDefaults().grab(true, false).span(2, 1).create();
    }
    Label statValue = new Label(this.panel.statsContent, SWT.WRAP);
    statValue.setText(value);
    statValue.setFont(toPlain(statValue.getFont()));
    statValue.setLayoutData(data);

    statValue.setToolTipText(def);
    statValue.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    final ScrolledComposite scrolled = (ScrolledComposite) this.panel.statsContent.getParent();
    // The minimum width is the widest name plus 200 scaled pixels, so values get room before the
    // horizontal scrollbar appears; the height follows the current content.
    scrolled.setMinSize(this.maxLabelWidth + scaleX(200), this.panel.statsContent.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    this.panel.statsContent.getParent().layout();
  }

  /**
   * Toggles the given font into bold.
   * @param font - the font to toggle
   * @return the toggled font
   */
  private Font toBold(Font font)
  {
    // The bold font is made once, from the first label's font, and then shared by all builders.
    if(SchemaExplorerPanel.boldFont!=null)
    {
      return SchemaExplorerPanel.boldFont;
    }
    FontData[] data = font.getFontData();
    Arrays.stream(data).forEach(d -> d.setStyle(SWT.BOLD));
    // The new Font is kept in a static field and is not disposed here.
    return SchemaExplorerPanel.boldFont = new Font(font.getDevice(), data);
  }

  /**
   * Toggles the given font into plain.
   * @param font - the font to toggle
   * @return the toggled font
   */
  private Font toPlain(Font font)
  {
    // Cached the same way as the bold font, from the first value label seen.
    if(SchemaExplorerPanel.plainFont!=null)
    {
      return SchemaExplorerPanel.plainFont;
    }
    FontData[] data = font.getFontData();
    Arrays.stream(data).forEach(d -> d.setStyle(SWT.NORMAL));
    return SchemaExplorerPanel.plainFont = new Font(font.getDevice(), data);
  }
}
