package app.utils.connman;

import org.eclipse.swt.widgets.Composite;

import t3.utils.widgets.LayoutDataBuilder;

/**
 * The Class DefaultSizeComposite.
 */
public class DefaultSizeComposite extends Composite { 
  
  /**
   * Instantiates a new default size composite.
   *
   * @param parent the parent
   * @param style the style
   */
  public DefaultSizeComposite(Composite parent, int style) {
    // The 500x220 hint sets the preferred starting size, while grab lets it grow with the dialog.
    super(parent, style);
    // Give the group some room to breathe
    setLayoutData(LayoutDataBuilder.create().grab(true,  true).hint(500, 220).build());
  }

}
