/*
 * Lays out features as two-column rows of icon and linked text inside a new composite added to the
 * parent. Consecutive rows are divided by separators.
 */
package t3.common.license2;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;

import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class FeatureListBuilder {

  public static void addFeatureRows(Composite parent, List<FeatureItem> features) {
    Composite mainComposite = new Composite(parent, 0);
    mainComposite.setLayoutData(LayoutDataBuilder.createDefault()
        .alignment(SWT.FILL, SWT.BEGINNING)
        .grab(true, false)
        .build());
    mainComposite.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());

    for (int i = 0; i < features.size(); i++) {
      // Separators go only between rows, so n features get n - 1 separators. Each one spans both
      // columns so the icon and text columns stay paired.
      if (i != 0) {
        GridData separatorLayoutData = (GridData) SwtUtils.createSeparator(mainComposite).getLayoutData();
        separatorLayoutData.horizontalSpan = 2;
      }

      FeatureItem feature = features.get(i);

      Label image = new Label(mainComposite, 64);
      image.setImage(feature.icon);
      image.setLayoutData(LayoutDataBuilder.createDefault()
          .alignment(SWT.FILL, SWT.BEGINNING)
          .indent(0, 1)
          .build());

      GridData linkLayoutData =
          LayoutDataBuilder.createDefault()
              .alignment(SWT.FILL, SWT.BEGINNING)
              .grab(true, false)
              .build();

      // The text cell grabs spare width, and the link handler is attached so anchors in the
      // feature text can respond.
      Link link = new Link(mainComposite, 64);
      link.setText(feature.text);
      link.setLayoutData(linkLayoutData);
      SwtUtils.addLinkHandler(link);
    }
  }
}
