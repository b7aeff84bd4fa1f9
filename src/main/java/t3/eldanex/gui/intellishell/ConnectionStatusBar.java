/*
 * Status strip that shows either a clickable link or a database info bar in the same spot,
 * switching between the two with a stack layout. showLink stores an action and sets the link text.
 * showInfo fills the info bar with connection, database, user and label text, and setConnection
 * only updates the connection and the server icon. Every switch goes through showControl, which
 * relays out with redraw turned off.
 */
package t3.eldanex.gui.intellishell;

import java.util.Optional;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;

import app.eldanex.gui.DatabaseInfoBar;
import app.eldanex.gui.NodeKind;
import app.utils.connman.Connection3;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;

class ConnectionStatusBar extends Composite {

   private final StackLayout stackLayout;
   private final Composite stackComposite;
   private final Composite linkComposite;
   private final DatabaseInfoBar infoBar;
   private final Link link;

   /**
    * Replaced on every showLink call and readable by other classes in this package.
    */
   Consumer linkAction;

   public ConnectionStatusBar(Composite parent, int style,
                              String displayName) {

      super(parent, style);

      this.setLayout(GridLayoutBuilder.withoutSpacing()
         .marginSize(8, 5)
         .build());

      // The stack layout shows one child at a time; linkComposite and the info bar are both
      // children of stackComposite.
      stackLayout = new StackLayout();
      stackComposite = new Composite(this, SWT.NONE);
      stackComposite.setLayout(stackLayout);
      stackComposite.setLayoutData(LayoutDataBuilder.createDefault()
         .grab(true, false)
         .build());

      linkComposite = new Composite(stackComposite, SWT.NONE);
      linkComposite.setLayout(GridLayoutBuilder.withoutSpacing()
         .build());
      linkComposite.setLayoutData(LayoutDataBuilder.createHorizontal()
         .grab(true, false)
         .build());

      link = new Link(linkComposite, SWT.NONE);
      link.setText("");
      link.setLayoutData(LayoutDataBuilder.createHorizontal()
         .grab(true, false)
         .build());
      // The listener gets this bar, so it can reach linkAction when the link is clicked.
      link.addSelectionListener(new TargetTab(this));

      infoBar = DatabaseInfoBar.create(stackComposite,
         null,
         displayName,
         null,
         NodeKind.COLLECTION,
         Optional.empty());

   }

   public DatabaseInfoBar getInfoBar() {
      return infoBar;
   }

   public void showLink(String linkText, Consumer linkAction) {
      this.linkAction = linkAction;
      link.setText(linkText);
      // Forced so that new link text is laid out even when the link is already on top.
      showControl(linkComposite, true);
   }

   public void showInfoBar() {
      // Not forced, so it does nothing when the info bar is already showing.
      showControl(infoBar, false);
   }

   public void showInfo(String linkText,
                         String databaseName,
                         String userName,
                         String pkLabel,
                         Connection3 connection) {
      infoBar.setConnectionDefault(connection);
      infoBar.setTruncatedText(linkText, 44);
      infoBar.setDatabaseName(databaseName);
      infoBar.setUserName(userName);
      infoBar.setDatabaseText(pkLabel);
      // The info bar is relaid out with its new texts, then raised with force so the stack lays it
      // out again too.
      infoBar.layout(true, true);
      showControl(infoBar, true);
   }

   private void showControl(Control topControl, boolean force) {

      // An unforced switch to the control already on top is skipped.
      if(!force && stackLayout.topControl == topControl) {
         return;
      }

      // Redraw stays off while the top control changes; the finally block turns it back on even if
      // layout throws.
      setRedraw(false);
      try {
         stackLayout.topControl = topControl;
         stackComposite.layout(true, true);
         // The bar itself is relaid out as well, since the new top control can change the stack's
         // size.
         this.layout(true, true);
      } finally {
         setRedraw(true);
      }
   }

   public void setConnection(Connection3 connection) {
      infoBar.setConnectionDefault(connection);
      infoBar.updateServerIcon();
   }

}
