/*
 * Shows its text as a wrapping SWT Link in the given parent with the given layout data, with link
 * handling added by SwtUtils.
 */
package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.SwtUtils;

public class LinkWidget implements BulletItem {

  private final String text;

  public LinkWidget(String text) {
    this.text = text;
  }

  @Override
  public void create(Composite parent, GridData gd) {
    Link link = new Link(parent, SWT.WRAP);
    link.setText(text);
    link.setLayoutData(gd);
    SwtUtils.addLinkHandler(link);
  }

}
