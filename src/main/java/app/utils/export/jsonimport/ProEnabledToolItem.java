package app.utils.export.jsonimport;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.common.license.License;
import app.utils.AppInfo;
import t3.utils.widgets.SwtUtils;

public class ProEnabledToolItem extends ToolItem {

  final Composite toolBar;
  final Composite tab;

  public ProEnabledToolItem(Composite tab, ToolBar parent, int style, Composite toolBar) {
    super(parent, style);
    this.tab = tab;
    this.toolBar = toolBar;
  }

  @Override
  protected void checkSubclass() {
    // allows subclassing ToolItem
  }

  /**
   * Enabling only takes effect with a license that allows this option; otherwise the item stays
   * disabled and gets an explaining tooltip.
   */
  @Override
  public void setEnabled (boolean enabled) {
    License license = AppInfo.getLicenseHolder();
    // Trial and enterprise licenses honour the requested state. Any other license forces the item
    // disabled whatever the argument.
    if(AppInfo.getLicense().isTrialOnly() || license.isEnterprise()) {
      super.setEnabled(enabled);
    }
    else {
      super.setEnabled(false);

      // The tooltip is set only while the toolbar is still alive.
      if(SwtUtils.isWidgetAlive(toolBar)) {
        setToolTipText("This option is currently only supported in the Ultimate Edition of DataForge");
      }
    }

    // The toolbar is relaid out after every call, whichever branch ran.
    if(SwtUtils.isWidgetAlive(toolBar)) {
      toolBar.layout();
    }
  }
}
