package t3.eldanex.gui.migration;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Provides data and layout information for creating forms in a UI.
 */
public class FormLayouts {
  /**
   * Applies a standard Form layout.
   *
   * @param composite the composite being laid out
   * @return the populated composite.
   */
  public static Composite formLayout(Composite composite) {
    // Two columns of unequal width, 10 pixels apart both ways, so each form row is a label
    // followed by its control.
    composite.setLayout(GridLayoutBuilder.create()
        .columns(2)
        .equalWidthColumns(false)
        .spacing(10, 10)
        .marginSize(5, 0)
        .build());

    return composite;
  }

  /**
   * A control which is aligned left and centered vertically
   *
   * @param control the control being laid out
   * @return the populated control.
   */
  public static Control fillHorizontal(Control control) {
    control.setLayoutData(LayoutDataBuilder.create()
        .alignment(SWT.LEFT, SWT.CENTER)
        .build());
    return control;
  }

  /**
   * A control which grabs and fills the allotted space horizontally
   *
   * @param control the control being laid out
   * @return the populated control.
   */
  public static Control fillHorizontalLeft(Control control) {
    control.setLayoutData(LayoutDataBuilder.create()
        .grab(true, false)
        .alignment(SWT.FILL, SWT.CENTER)
        .build());
    return control;
  }


  /**
   * A control which fills the allotted space horizontally and spans the entire row
   *
   * @param control the control being laid out
   * @return the populated control.
   */
  public static Control spanFillHorizontal(Control control) {
    // Spans both columns of formLayout.
    control.setLayoutData(LayoutDataBuilder.create()
        .span(2, 1)
        .grab(true, false)
        .alignment(SWT.FILL, SWT.CENTER)
        .build());
    return control;
  }


  /**
   * The heading gets its own one-column container spanning both form columns, with a separator
   * under the label. The label is returned, not the container.
   */
  public static Label createHeadingLabel(Composite parent, String heading) {
    Composite headingContainer = new Composite(parent, SWT.NONE);
    headingContainer.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false)
        .marginSize(0, 5).margins(0, 0, 1, 0).build());
    headingContainer.setLayoutData(LayoutDataBuilder.create().span(2, 1).grab(true, false).alignment(SWT.FILL, SWT.BOTTOM).build());
    Label label = new Label(headingContainer, SWT.HORIZONTAL);
    label.setLayoutData(LayoutDataBuilder.create().grab(true, false).alignment(SWT.FILL, SWT.BOTTOM).build());
    label.setText(heading + " ");

    Font initialFont = label.getFont();
    FontData[] fontData = initialFont.getFontData();
    // The bold font is derived from the first font data only; without any, the label keeps its
    // default font.
    if (fontData.length > 0) {
      final Font boldFont = new Font(initialFont.getDevice(), fontData[0].getName(), fontData[0].getHeight(), fontData[0].getStyle() | SWT.BOLD);
      // The font is created here, so it is disposed together with the label; SWT fonts hold system
      // resources.
      label.addDisposeListener((e) -> boldFont.dispose());
      label.setFont(boldFont);
    }

    SwtUtils.createSeparator(headingContainer);
    return label;
  }
}
