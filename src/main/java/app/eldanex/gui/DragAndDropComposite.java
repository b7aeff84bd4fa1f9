/*
 * Builds a one-row bar that shows where a content piece comes from: server, database, collection
 * and additional-info labels in an inner grid, then a separator, a clickable area that runs the
 * change-source action, and an optional drop-down arrow. setContentPiece stores the item, picks
 * icons and stale colours, and asks adjustLabelSize to re-fit the labels. adjustLabelSize defers
 * to adjustLabelSizeImpl, which uses chooseDisplayMode to measure text widths and pick the
 * sections that fit. It then sets visibility and layout exclusion, sizes the inner grid through a
 * width hint, and rebuilds the hover description and its listeners. A paint listener draws a
 * dashed border around the computed content width and paints the remainder in the parent's
 * background. Text dropped from a drag goes to the drop consumer passed in. Sizing does nothing
 * until a piece with a non-null title has been set.
 */
package app.eldanex.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.Platform2;
import app.utils.TextUtils2;
import app.utils.connman.ServerIcons;
import app.utils.export.NamedExportItem;
import t3.utils.export.source2.ExportSource;
import app.utils.gui.ColorUtil;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.StyledTextUtils;
import t3.utils.widgets.SwtUtils;

/**
   Shows the path of a content piece (server, database, collection and additional info) together with a link to
   change it, and accepts text dropped from the connection tree.
*/
public class DragAndDropComposite extends Composite {
   /**
    * Run from the Rescan menu item; that item is enabled only while this is non-null and
    * rescanDisabled is false.
    */
   Runnable rescanAction;
   /**
    * Exists only when the drop-down menu was built by populateMenu; the setters check it for null.
    */
   private MenuItem rescanItem;
   private boolean rescanDisabled;
   /**
    * Run from the "Change scan method" item, which is enabled only while this is non-null and
    * scanMethodDisabled is false.
    */
   Runnable scanMethodAction;
   private MenuItem scanMethodItem;
   private boolean scanMethodDisabled;
   /**
    * When non-null and no drop-down arrow is requested, build still attaches a context menu that
    * holds a single copy-path item.
    */
   final Runnable copyPathAction;
   /**
    * Created per instance as an OS resource and released by the dispose listener that build adds.
    */
   private final Cursor handCursor;
   /**
    * Colour of the dashed border drawn by the paint listener; setContentPiece switches it to
    * staleBorderColor for a stale export source.
    */
   private Color linkColor;
   private final Color staleBorderColor;
   private final Color staleBackgroundColor;

   /**
    * Null until setContentPiece runs; adjustLabelSizeImpl and chooseDisplayMode read the titles,
    * labels and tooltip from it.
    */
   private NamedExportItem contentPiece;
   /**
    * Created only when showDropDownArrow is true; width sums in the paint listener and in
    * adjustLabelSizeImpl count its image width, or zero while it is null.
    */
   Label menuLabel;

   private Label spacerLabel;
   private Composite componentComposite;
   private Label replaceLabel;
   Label componentLabel;

   private Composite labelsComposite;

   private Label serverIcon;
   private Label serverText;
   private Label serverArrow;

   private Label databaseIcon;
   /**
    * A GridTable rather than a Label so that the styled primary label can be shown with its
    * styles.
    */
   private GridTable databaseText;
   private Label databaseArrow;

   private Label collectionIcon;
   private GridTable collectionText;
   private Label collectionArrow;

   private Label cancelIcon;
   private Label additionalInfoLabel;

   /**
    * Rebuilt by updateDescription: a fixed prefix built from the connection info, followed by the
    * StyledString from statusSupplier.
    */
   StyledString description;
   boolean enabledFlag;
   private ChangeSourceAction connectionInfo;
   /**
    * Must return a StyledString, because updateDescription casts its result; any other type ends
    * in a ClassCastException.
    */
   private Supplier statusSupplier;
   /**
    * Holds one hover listener per control, so each re-registration replaces the old listener
    * instead of stacking another one.
    */
   private final Map<Control, MouseTrackListener> trackListeners = new HashMap<>();

   /**
    * Main constructor; each other constructor delegates here and supplies defaults for the
    * actions, the disabled flags and the arrow.
    */
   public DragAndDropComposite(Composite parent, ChangeSourceAction connectionInfo, Supplier statusSupplier,
         Runnable changeSourceAction, Runnable optionalRescanAction, Runnable optionalScanMethodAction, Runnable copyPathAction,
         Consumer dropConsumer, boolean scanMethodDisabled, boolean rescanDisabled, boolean showDropDownArrow) {
      super(parent, SWT.NONE);
      // Built before build runs, because build sets it on the component composite and on the menu
      // arrow.
      this.handCursor = new Cursor(getDisplay(), SWT.CURSOR_HAND);
      // Each theme colour falls back to the given RGB value when the theme does not define the
      // key.
      this.linkColor = Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234));
      this.staleBorderColor = Theme.resolveColorFrom("stale-source-border", ColorUtil.rgb(147, 79, 79));
      this.staleBackgroundColor = Theme.resolveColorFrom("stale-source-background", ColorUtil.rgb(233, 212, 212));
      // Every field is assigned before build, which must run last: populateMenu reads the actions
      // and disabled flags, and updateDescription reads statusSupplier and connectionInfo.
      this.rescanAction = optionalRescanAction;
      this.copyPathAction = copyPathAction;
      this.rescanDisabled = rescanDisabled;
      this.scanMethodAction = optionalScanMethodAction;
      this.scanMethodDisabled = scanMethodDisabled;
      this.statusSupplier = statusSupplier;
      this.connectionInfo = connectionInfo;
      this.build(connectionInfo, changeSourceAction, dropConsumer, showDropDownArrow);
   }

   /**
    * No rescan or scan-method actions and no arrow; a context menu appears only if copyPathAction
    * is non-null.
    */
   public DragAndDropComposite(Composite parent, ChangeSourceAction connectionInfo, Supplier statusSupplier,
         Runnable changeSourceAction, Runnable copyPathAction, Consumer dropConsumer) {
      this(parent, connectionInfo, statusSupplier, changeSourceAction, null, null, copyPathAction, dropConsumer, false, false, false);
   }

   /**
    * Shows the drop-down arrow, and both scan items start enabled whenever their actions are
    * non-null.
    */
   public DragAndDropComposite(Composite parent, ChangeSourceAction connectionInfo, Supplier statusSupplier,
         Runnable changeSourceAction, Runnable optionalRescanAction, Runnable optionalScanMethodAction, Runnable copyPathAction, Consumer dropConsumer) {
      this(parent, connectionInfo, statusSupplier, changeSourceAction, optionalRescanAction, optionalScanMethodAction, copyPathAction, dropConsumer,
            false, false, true);
   }

   /**
    * Like the previous constructor, but the caller chooses whether the scan-method and rescan
    * items start disabled.
    */
   public DragAndDropComposite(Composite parent, ChangeSourceAction connectionInfo, Supplier statusSupplier,
         Runnable changeSourceAction, Runnable optionalRescanAction, Runnable optionalScanMethodAction, Runnable copyPathAction, Consumer dropConsumer,
         boolean scanMethodDisabled, boolean rescanDisabled) {
      this(parent, connectionInfo, statusSupplier, changeSourceAction, optionalRescanAction, optionalScanMethodAction, copyPathAction, dropConsumer,
            scanMethodDisabled, rescanDisabled, true);
   }

   /**
    * Passes a null copyPathAction and no arrow, so build attaches no context menu at all.
    */
   public DragAndDropComposite(Composite parent, ChangeSourceAction connectionInfo, Supplier statusSupplier, Runnable changeSourceAction,
         Consumer dropConsumer) {
      this(parent, connectionInfo, statusSupplier, changeSourceAction, null, null, null, dropConsumer, false, false, false);
   }

   /**
    * Creates the children in grid order, because GridLayout places controls in creation order; it
    * then wires the drop target, menus, disposal, painting and resize handling.
    */
   private void build(ChangeSourceAction connectionInfo, Runnable changeSourceAction, Consumer dropConsumer, boolean showDropDownArrow) {
      this.setLayoutData(LayoutDataBuilder.swtDefaults()
         .grab(true, false)
         .align(4, 4)
         .create());
      this.setLayout(GridLayoutBuilder.swtDefaults()
         .margins(5, 0, 0, 0)
         .spacing(0, 0)
         .columns(5)
         .equalWidthColumns(false)
         .build());

      // Create the labels
      this.labelsComposite = new Composite(this, SWT.NONE);
      // Eleven columns, one for each label created below in left-to-right order: server icon, text
      // and arrow; database icon, text and arrow; collection icon, text and arrow; cancel icon;
      // additional info.
      this.labelsComposite.setLayout(GridLayoutBuilder.swtDefaults()
         .columns(11)
         .marginSize(0, 0)
         .margins(0, 9, 0, 0)
         .spacing(5, 0)
         .build());

      this.serverIcon = new Label(this.labelsComposite, SWT.NONE);
      this.serverIcon.setImage(IconRegistry2.getIcon(GuiIcon.Server));

      this.serverText = new Label(this.labelsComposite, SWT.NONE);
      this.serverText.setLayoutData(LayoutDataBuilder.swtDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(false, false)
         .create());

      this.serverArrow = new Label(this.labelsComposite, SWT.NONE);
      this.serverArrow.setImage(IconRegistry2.getIcon(GuiIcon.ExpandRight));

      this.databaseIcon = new Label(this.labelsComposite, SWT.NONE);
      this.databaseIcon.setImage(IconRegistry2.getIcon(GuiIcon.Database));

      // The database and collection texts start with no content; adjustLabelSizeImpl fills them
      // once a piece is set.
      this.databaseText = new GridTable(this.labelsComposite, SWT.NONE);
      this.databaseText.setLayoutData(LayoutDataBuilder.swtDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(false, false)
         .create());

      this.databaseArrow = new Label(this.labelsComposite, SWT.NONE);
      this.databaseArrow.setImage(IconRegistry2.getIcon(GuiIcon.ExpandRight));

      this.collectionIcon = new Label(this.labelsComposite, SWT.NONE);
      this.collectionIcon.setImage(IconRegistry2.getIcon(GuiIcon.Collection));

      this.collectionText = new GridTable(this.labelsComposite, SWT.NONE);
      this.collectionText.setLayoutData(LayoutDataBuilder.swtDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(false, false)
         .create());

      this.collectionArrow = new Label(this.labelsComposite, SWT.NONE);
      this.collectionArrow.setImage(IconRegistry2.getIcon(GuiIcon.ExpandRight));

      // The cancel icon sits just before the additional info and is shown only with it, and only
      // for a stale export source.
      this.cancelIcon = new Label(this.labelsComposite, SWT.NONE);
      this.cancelIcon.setImage(IconRegistry2.getIcon(GuiIcon.Cancel));

      this.additionalInfoLabel = new Label(this.labelsComposite, SWT.NONE);
      this.additionalInfoLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
         .align(SWT.FILL, GridData.CENTER)
         .grab(false, false)
         .create());

      // The separator takes the outer grid's second column, between the path labels and the
      // change-source area.
      SwtUtils.createVerticalSeparator(this, LayoutDataBuilder.swtDefaults()
         .hint(1, 16)
         .create());

      // Create the composite holding the change label and the component label.
      this.componentComposite = new OwnedComposite(this, this, SWT.NONE);
      this.componentComposite.setLayout(GridLayoutBuilder.swtDefaults()
         .columns(2)
         .marginSize(0, 0)
         .margins(9, 5, 0, 0)
         .spacing(3, 0)
         .build());
      this.componentComposite.setLayoutData(LayoutDataBuilder.swtDefaults()
         .align(SWT.FILL, SWT.CENTER)
         .grab(false, false)
         .minSize(30, -1)
         .create());
      this.componentComposite.setCursor(this.handCursor);
      // A mouse-down anywhere on the composite, and a click on the replace icon, both lead to
      // changeSourceAction.
      this.componentComposite.addMouseListener(new RunOnMouseDown(this, changeSourceAction));

      this.replaceLabel = new Label(this.componentComposite, SWT.NONE);
      this.replaceLabel.setImage(IconRegistry2.getIcon(GuiIcon.ReplaceColored));
      this.replaceLabel.addMouseListener(new RunnableMouseAdapter(this, changeSourceAction));
      this.replaceLabel.setLayoutData(LayoutDataBuilder.swtDefaults()
         .align(SWT.CENTER, SWT.CENTER)
         .create());

      this.componentLabel = new Label(this.componentComposite, SWT.NONE);
      // The label text is the connection info's type followed by its applicable component;
      // setConnectionInfo rewrites it when the info object changes.
      this.componentLabel.setText(connectionInfo.getType() + " " + connectionInfo.getApplicableComponent());
      this.componentLabel.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
      this.componentLabel.setLayoutData(LayoutDataBuilder.fillDefaults()
         .grab(false, true)
         .align(SWT.LEFT, SWT.CENTER)
         .create());
      this.componentLabel.addMouseListener(new AddCustomFieldMenuListener(this, changeSourceAction));
      this.componentLabel.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));

      // Runs before any content piece is set, so the description at first holds only the prefix
      // and the current status.
      this.updateDescription();

      // Accepts only text transfers, for default, move and copy drops; the listener passes the
      // drop to dropConsumer and gets this composite to highlight.
      final DropTarget d = new DropTarget(this, DND.DROP_DEFAULT | DND.DROP_MOVE | DND.DROP_COPY);
      d.setTransfer(new Transfer[]{TextTransfer.getInstance()});
      d.addDropListener(new DropHighlightListener(this, this, dropConsumer));

      // The same menu is set on the inner composite and on each of its children, so a right-click
      // on a label opens it as well as one on the gaps between labels.
      if (showDropDownArrow) {
         final Menu menu = new Menu(this.getShell());
         this.populateMenu(menu);
         this.labelsComposite.setMenu(menu);
         for (final Control c : this.labelsComposite.getChildren()) {
            c.setMenu(menu);
         }

         // Created after the menu and last in the outer grid, so the arrow sits at the far right;
         // a click on it is handled by MenuDropdownMouseAdapter with that menu.
         this.menuLabel = new Label(this, SWT.NONE);
         this.menuLabel.setImage(IconRegistry2.getIcon(GuiIcon.ExpandDown));
         this.menuLabel.addMouseListener(new MenuDropdownMouseAdapter(this, menu));
         this.menuLabel.setCursor(this.handCursor);
      } else if (copyPathAction != null) {
         final Menu menu = new Menu(this.getShell());

         final MenuItem copyItem = new MenuItem(menu, SWT.NONE);
         copyItem.setText("Copy " + connectionInfo.getApplicableComponent() + " path");
         copyItem.addSelectionListener(new CommandSelectionListener(this));

         this.labelsComposite.setMenu(menu);
         for (final Control c : this.labelsComposite.getChildren()) {
            c.setMenu(menu);
         }
      }

      // Checks isDisposed first so that the cursor is not disposed twice.
      this.addDisposeListener(event -> {
         if (!DragAndDropComposite.this.handCursor.isDisposed()) {
            DragAndDropComposite.this.handCursor.dispose();
         }
      });

      // x is the content width: the inner grid, the component area, the arrow, the outer margins,
      // the horizontal spacing times the child count, plus scaleX(1). For example, 200 + 120 + 16
      // + margins of 5 gives 341 plus scaleX(1). The dashed rectangle spans 0..x, and the area
      // past x is filled with the parent's background.
      this.addPaintListener(event -> {
         final Rectangle bounds = DragAndDropComposite.this.getBounds();
         event.gc.setAntialias(SWT.ON);
         event.gc.setLineStyle(SWT.LINE_DASH);
         event.gc.setLineWidth(2);
         event.gc.setForeground(DragAndDropComposite.this.linkColor);
         final int x = DragAndDropComposite.this.labelsComposite.getBounds().width + DragAndDropComposite.this.componentComposite.getBounds().width
               + (DragAndDropComposite.this.menuLabel != null ? DragAndDropComposite.this.menuLabel.getImage().getBounds().width : 0)
               + ((GridLayout) DragAndDropComposite.this.getLayout()).marginLeft + ((GridLayout) DragAndDropComposite.this.getLayout()).marginRight
               + ((GridLayout) DragAndDropComposite.this.getLayout()).marginWidth * 2
               + ((GridLayout) DragAndDropComposite.this.getLayout()).horizontalSpacing * DragAndDropComposite.this.getChildren().length + SwtUtils.scaleX
               (1);
         event.gc.drawRectangle(0, 0, x, bounds.height);
         event.gc.setBackground(DragAndDropComposite.this.getParent().getBackground());
         event.gc.fillRectangle(x, 0, bounds.width - x, bounds.height);
      });

      // Each resize re-fits the labels, which may switch the display mode and re-ellipsize the
      // text.
      this.addListener(SWT.Resize, event -> {
         DragAndDropComposite.this.adjustLabelSize();
      });
      // The first fit is deferred as well; if no piece has been set by the time it runs,
      // adjustLabelSizeImpl logs a warning and returns.
      this.adjustLabelSize();
   }

   /**
    * Adds three items: Rescan, Change scan method and Copy path. The two scan items start with the
    * enabled state that their setters keep up to date later.
    */
   protected void populateMenu(Menu menu) {
      this.rescanItem = new MenuItem(menu, SWT.NONE);
      this.rescanItem.setText("Rescan " + this.connectionInfo.getApplicableComponent());
      this.rescanItem.addSelectionListener(new RunOnSelect(this));
      this.rescanItem.setEnabled(!this.isRescanDisabled() && this.rescanAction != null);

      this.scanMethodItem = new MenuItem(menu, SWT.NONE);
      this.scanMethodItem.setText("Change scan method");
      this.scanMethodItem.addSelectionListener(new OptionalRunListener(this));
      this.scanMethodItem.setEnabled(!this.isScanMethodDisabled() && this.scanMethodAction != null);

      final MenuItem copyItem = new MenuItem(menu, SWT.NONE);
      copyItem.setText("Copy " + this.connectionInfo.getApplicableComponent() + " path");
      copyItem.addSelectionListener(new RunSelectionListener(this));
   }

   /**
    * The item must be non-null, because isEditable is called on it at once; after storing it, this
    * method re-fits and relayouts the bar.
    */
   public void setContentPiece(NamedExportItem contentPiece) {
      this.contentPiece = contentPiece;

      // The server icon variant depends on whether the read-only-lock feature is on and the item
      // is editable.
      this.serverIcon.setImage(ServerIcons.getServerIcon(AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && contentPiece.isEditable()));
      this.collectionIcon.setImage(IconRegistry2.getIcon(GuiIcon.Collection));

      // Only an export source changes the scan flags and the stale colours; for any other item,
      // the flags and colours stay as they were.
      if (contentPiece instanceof ExportSource) {
         final ExportSource es = (ExportSource) contentPiece;
         // Scan method is disabled when the source is neither server-backed nor schema-only.
         this.setScanMethodDisabled(!es.isServerBacked() && !es.isSchemaOnly());
         // A stale source disables rescan and switches the border and the background to the stale
         // colours; a fresh one restores the link colour and the parent's background.
         if (es.isStale()) {
            this.setRescanDisabled(true);
            this.layout(true, true);
            this.redraw();
            this.setLinkColor(this.staleBorderColor);
            this.setBackground(this.staleBackgroundColor);
         } else {
            this.setRescanDisabled(false);
            this.setLinkColor(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
            this.setBackground(this.getParent().getBackground());
         }
      }

      // adjustLabelSize is deferred, so the layout call right after it works with the label sizes
      // from before the re-fit.
      this.adjustLabelSize();
      this.layout(true, true);
   }

   // Names the import/export tabs use for setContentPiece and setConnectionInfo.

   public void setExportItem(NamedExportItem item) {
      setContentPiece(item);
   }

   public void setDropHandler(NamedExportItem item) {
      setContentPiece(item);
   }

   public void setSource(ExportSource source) {
      setContentPiece(source);
   }

   public void setAction(ChangeSourceAction action) {
      setConnectionInfo(action);
   }

   /** Re-applies the current item, e.g. after its scan state changed. */
   public void refresh() {
      if (this.contentPiece != null) {
         setContentPiece(this.contentPiece);
      }
   }

   /**
    * Defers the work through SwtUtils.asyncExecIfAlive rather than running it inline.
    */
   public void adjustLabelSize() {
      SwtUtils.asyncExecIfAlive(this, (Runnable) this::adjustLabelSizeImpl);
   }

   /**
    * Does nothing beyond the null warning unless the piece has a title; no layout or redraw
    * happens in that case.
    */
   public void adjustLabelSizeImpl() {
      if (this.contentPiece == null) {
         Logger.warn("DragAndDropComposite::adjustLabelSizeImpl - contentPiece is null\n" + Arrays.toString(Thread.currentThread().getStackTrace()));
         return;
      }
      if (this.contentPiece.getTitle() != null) {
         final String subtitleText = this.contentPiece.getSubtitle();
         final StyledString databaseNameText = this.contentPiece.getPrimaryStyledLabel();
         final StyledString collectionNameText = this.contentPiece.getSecondaryStyledLabel();
         final String queryText = this.contentPiece.getTooltip();
         // The GC measures text in the inner composite's font; it is disposed in the finally block
         // even if measuring fails.
         final GC gc = new GC(this.labelsComposite);
         try {
            // Starts from the bar's width and subtracts everything that is not label text. For
            // example, 600 - 120 (component area) - 16 (arrow) - 25 (margins and spacing) = 439,
            // less scaleX(1) and scaleX(5).
            final int availableWidth = this.getBounds().width - this.componentComposite.getBounds().width
                  // minus the drop-down arrow
                  - (this.menuLabel != null ? this.menuLabel.getImage().getBounds().width : 0)
                  // minus the label composite's margins and spacing
                  - ((GridLayout) this.labelsComposite.getLayout()).marginLeft - ((GridLayout) this.labelsComposite.getLayout()).marginRight
                  - ((GridLayout) this.labelsComposite.getLayout()).marginWidth * 2
                  - ((GridLayout) this.labelsComposite.getLayout()).horizontalSpacing * this.getChildren().length
                  // minus the outer composite's margins and spacing
                  - ((GridLayout) this.getLayout()).marginLeft - ((GridLayout) this.getLayout()).marginRight - ((GridLayout) this.getLayout()).marginWidth * 2
                  - ((GridLayout) this.getLayout()).horizontalSpacing * this.getChildren().length
                  // minus a bit for the vertical separator
                  - SwtUtils.scaleX(1)
                  // minus a small extra margin
                  - SwtUtils.scaleX(5);

            // Choose the display mode before setting visibility of the composites.
            final InfoSection sectionToDisplay = this.chooseDisplayMode(gc, availableWidth);

            // Sums the width of the visible texts, icons, arrows and spacing; the total becomes
            // the inner grid's width hint.
            int lblW = 0;
            switch (sectionToDisplay) {

               // The additional info alone, in full; chosen when the collection no longer fits
               // next to it.
               case ADDITIONAL_INFO: {
                  this.setServerVisible(false);
                  this.setDatabaseVisible(false);
                  this.setCollectionVisible(false);
                  this.setAdditionalInfoVisible(queryText != null);

                  if (queryText != null) {
                     this.additionalInfoLabel.setText(queryText);
                     // cancelIcon visibility was set a moment earlier by setAdditionalInfoVisible,
                     // so its width counts only for a stale export source.
                     lblW = lblW + gc.textExtent(queryText).x + (this.cancelIcon.getVisible() ? this.cancelIcon.getBounds().width : 0);
                  }

                  break;
               }

               // Collection and additional info; chosen when the database would not fit as well.
               case COLLECTION: {
                  this.setServerVisible(false);
                  this.setDatabaseVisible(false);
                  this.setCollectionVisible(collectionNameText != null);
                  this.setAdditionalInfoVisible(queryText != null);

                  if (collectionNameText != null) {
                     this.collectionText.setStyledText(collectionNameText);
                     lblW = lblW + gc.textExtent(collectionNameText.toString()).x + this.collectionIcon.getBounds().width;
                  }

                  if (queryText != null) {
                     this.additionalInfoLabel.setText(queryText);
                     lblW = lblW + gc.textExtent(queryText).x + (this.cancelIcon.getVisible() ? this.cancelIcon.getBounds().width : 0);
                  }

                  break;
               }

               // Database, collection and additional info; chosen when adding the server would
               // overflow.
               case DATABASE: {
                  this.setServerVisible(false);
                  this.setDatabaseVisible(databaseNameText != null);
                  this.setCollectionVisible(collectionNameText != null);
                  this.setAdditionalInfoVisible(queryText != null);

                  if (queryText != null) {
                     this.additionalInfoLabel.setText(queryText);
                     lblW = lblW + gc.textExtent(queryText).x + (this.cancelIcon.getVisible() ? this.cancelIcon.getBounds().width : 0);
                  }

                  if (collectionNameText != null) {
                     this.collectionText.setStyledText(collectionNameText);
                     lblW = lblW + gc.textExtent(collectionNameText.toString()).x + this.collectionIcon.getBounds().width;
                  }

                  if (databaseNameText != null) {
                     this.databaseText.setStyledText(databaseNameText);
                     lblW = lblW + gc.textExtent(databaseNameText.toString()).x + this.databaseIcon.getBounds().width;
                  }

                  break;
               }

               // Only the server name is present and it is too wide, so it is shortened by
               // truncateText.
               case SERVER_REDACTED: {
                  this.setServerVisible(subtitleText != null);
                  this.setDatabaseVisible(false);
                  this.setCollectionVisible(false);
                  this.setAdditionalInfoVisible(false);

                  if (subtitleText != null) {
                     final String redactedText  = truncateText(gc, subtitleText, availableWidth);
                     this.serverText.setText(redactedText);
                     lblW = lblW + gc.textExtent(redactedText).x + this.serverIcon.getBounds().width;
                  }

                  break;
               }

               // Only the database name is present and too wide; StyledTextUtils.ellipsize
               // shortens it and keeps the styles.
               case DATABASE_REDACTED: {
                  this.setServerVisible(false);
                  this.setDatabaseVisible(databaseNameText != null);
                  this.setCollectionVisible(false);
                  this.setAdditionalInfoVisible(false);

                  if (databaseNameText != null) {
                     // The width is measured on the shortened plain string, not on the full label.
                     final StyledString redactedStyledText = StyledTextUtils.ellipsize(gc, databaseNameText, availableWidth);
                     this.databaseText.setStyledText(redactedStyledText);
                     lblW = lblW + gc.textExtent(redactedStyledText.getString()).x + this.databaseIcon.getBounds().width;
                  }

                  break;
               }

               // Only the collection name is present and too wide, so it is ellipsized the same
               // way.
               case COLLECTION_REDACTED: {
                  this.setServerVisible(false);
                  this.setDatabaseVisible(false);
                  this.setCollectionVisible(collectionNameText != null);
                  this.setAdditionalInfoVisible(false);

                  if (collectionNameText != null) {
                     final StyledString redactedStyledText = StyledTextUtils.ellipsize(gc, collectionNameText, availableWidth);
                     this.collectionText.setStyledText(redactedStyledText);
                     lblW = lblW + gc.textExtent(redactedStyledText.getString()).x + this.collectionIcon.getBounds().width;
                  }

                  break;
               }

               // The additional info alone is wider than the space, so it is truncated and every
               // other section is hidden.
               case ADDITIONAL_INFO_REDACTED: {
                  this.setServerVisible(false);
                  this.setDatabaseVisible(false);
                  this.setCollectionVisible(false);
                  this.setAdditionalInfoVisible(queryText != null);

                  if (queryText != null) {
                     final String redactedText  = truncateText(gc, queryText, availableWidth);
                     this.additionalInfoLabel.setText(redactedText);
                     lblW = lblW + gc.textExtent(redactedText).x + (this.cancelIcon.getVisible() ? this.cancelIcon.getBounds().width : 0);
                  }

                  break;
               }

               // Every section fits, so each non-null one is shown in full; this also covers an
               // unknown mode.
               case SERVER:
               default: {
                  this.setServerVisible(subtitleText != null);
                  this.setDatabaseVisible(databaseNameText != null);
                  this.setCollectionVisible(collectionNameText != null);
                  this.setAdditionalInfoVisible(queryText != null);

                  if (queryText != null) {
                     this.additionalInfoLabel.setText(queryText);
                     lblW = lblW + gc.textExtent(queryText).x + (this.cancelIcon.getVisible() ? this.cancelIcon.getBounds().width : 0);
                  }

                  if (collectionNameText != null) {
                     this.collectionText.setStyledText(collectionNameText);
                     lblW = lblW + gc.textExtent(collectionNameText.toString()).x + this.collectionIcon.getBounds().width;
                  }

                  if (databaseNameText != null) {
                     this.databaseText.setStyledText(databaseNameText);
                     lblW = lblW + gc.textExtent(databaseNameText.toString()).x + this.databaseIcon.getBounds().width;
                  }

                  if (subtitleText != null) {
                     this.serverText.setText(subtitleText);
                     lblW = lblW + this.serverIcon.getBounds().width + gc.textExtent(subtitleText).x;
                  }

                  break;
               }
            }

            // The visibility of the components we just set show if we should set the arrows
            this.setCollectionArrowVisible(this.additionalInfoLabel.getVisible() && (this.collectionText.getVisible() || this.databaseText.getVisible() || this.serverText.getVisible()));
            // Each arrow setter overrides the arrow state that the section setters just set. The
            // database arrow shows only when the collection is visible and the database or server
            // is visible to its left.
            this.setDatabaseArrowVisible(this.collectionText.getVisible() && (this.databaseText.getVisible() || this.serverText.getVisible()));
            // The server arrow needs both the server and the database; in COLLECTION mode, for
            // example, only the collection arrow can be on, and only while info shows.
            this.setServerArrowVisible(this.databaseText.getVisible() && this.serverText.getVisible());

            // Calculate the length of the labels
            if (this.collectionArrow.getVisible()) {
               // Arrow widths are added here because the switch counted only texts and icons, and
               // arrow visibility was not known until now.
               lblW = lblW + this.collectionArrow.getBounds().width;
            }
            if (this.databaseArrow.getVisible()) {
               lblW = lblW + this.databaseArrow.getBounds().width;
            }
            if (this.serverArrow.getVisible()) {
               lblW = lblW + this.serverArrow.getBounds().width;
            }

            // Counts the visible cells for spacing; with all four sections, nine path labels plus
            // the info make ten, or eleven with the cancel icon, times the grid's horizontal
            // spacing.
            int components = 0;
            for (final Control c : this.labelsComposite.getChildren()) {
               if (c.getVisible()) {
                  components++;
               }
            }
            lblW = lblW + ((GridLayout) this.labelsComposite.getLayout()).horizontalSpacing * components;

            ((GridData) this.labelsComposite.getLayoutData()).widthHint = lblW + SwtUtils.scaleX(2);

            // Rebuilds the description and replaces the hover listeners, so hovering shows the
            // current status text.
            this.updateDescription();
         } finally {
            gc.dispose();
         }
         // Runs after the GC is disposed so that the new width hint and visibility take effect in
         // one relayout.
         this.layout(true, true);
         this.redraw();
      }
   }

   /**
    * Each pass asks ellipsizeMiddle for one character fewer and measures again, until the width is
    * at most availableWidth - 2 or the length reaches zero. For example, a 40-character text
    * measured at 300 pixels against 200 tries lengths 40, 39 and so on until it measures 198 or
    * less. At most length + 1 measurements are made.
    */
   private String truncateText(GC gc, String text, int availableWidth) {
      int index = 0;
      String redactedText = TextUtils2.ellipsizeMiddle(text, text.length() - index);
      int textWidth = gc.textExtent(redactedText).x;
      while (textWidth > availableWidth - 2 && index < text.length()) {
         index++;
         redactedText = TextUtils2.ellipsizeMiddle(text, text.length() - index);
         textWidth = gc.textExtent(redactedText).x;
      }
      return redactedText;
   }

   /**
    * The image stays until the next setContentPiece, which resets the collection icon to the
    * default one.
    */
   public void setCollectionImage(Image image) {
      this.collectionIcon.setImage(image);
      this.layout(true, true);
      this.redraw();
   }

   /**
    * Compares references, so passing the same object again does nothing; a different object
    * updates the component label and re-fits the labels.
    */
   public void setConnectionInfo(ChangeSourceAction newConnectionInfo) {
      if (this.connectionInfo != newConnectionInfo) {
         this.connectionInfo = newConnectionInfo;
         this.componentLabel.setText(this.connectionInfo.getType() + " " + this.connectionInfo.getApplicableComponent());
         this.adjustLabelSize();
      }
   }

   public boolean isScanMethodDisabled() {
      return this.scanMethodDisabled;
   }

   /**
    * The menu item's enabled state also needs a non-null scan-method action, so clearing the flag
    * alone may not enable it.
    */
   public void setScanMethodDisabled(boolean scanMethodDisabled) {
      this.scanMethodDisabled = scanMethodDisabled;
      // The menu item only exists when the drop-down menu was built
      if (this.scanMethodItem != null) {
         this.scanMethodItem.setEnabled(!this.isScanMethodDisabled() && this.scanMethodAction != null);
      }
   }

   public boolean isRescanDisabled() {
      return this.rescanDisabled;
   }

   /**
    * As with scan method, enabling also needs a non-null rescanAction.
    */
   public void setRescanDisabled(boolean rescanDisabled) {
      this.rescanDisabled = rescanDisabled;
      // The menu item only exists when the drop-down menu was built
      if (this.rescanItem != null) {
         this.rescanItem.setEnabled(!this.isRescanDisabled() && this.rescanAction != null);
      }
   }

   /**
    * Each child is set explicitly so that the whole bar, including each label, takes the stale or
    * normal background; the spacer label is left alone on Linux.
    */
   @Override
   public void setBackground(Color color) {
      super.setBackground(color);
      this.labelsComposite.setBackground(color);
      for (final Control c : this.labelsComposite.getChildren()) {
         c.setBackground(color);
      }
      if (this.spacerLabel != null && !Platform2.isLinux()) {
         this.spacerLabel.setBackground(color);
      }
      if (this.componentComposite != null) {
         this.componentComposite.setBackground(color);
      }
      if (this.componentLabel != null) {
         this.componentLabel.setBackground(color);
      }
      if (this.replaceLabel != null) {
         this.replaceLabel.setBackground(color);
      }
      if (this.menuLabel != null) {
         this.menuLabel.setBackground(color);
      }
   }

   /**
    * Only stores the colour; it shows the next time the bar paints.
    */
   public void setLinkColor(Color linkColor) {
      this.linkColor = linkColor;
   }

   /**
    * Removes any listener added earlier for this control before adding the new one, so each
    * control has at most one hover listener from this class. The delta is the index in the
    * description where the status text starts.
    */
   private void addTrackListener(Control composite, int componentDescriptionStartsDelta) {
      final MouseTrackListener previous = this.trackListeners.remove(composite);
      if (previous != null) {
         composite.removeMouseTrackListener(previous);
      }
      final MouseTrackListener mouseTrackListener = new HoverTrackAdapter(this, composite, componentDescriptionStartsDelta);
      composite.addMouseTrackListener(mouseTrackListener);
      this.trackListeners.put(composite, mouseTrackListener);
   }

   /**
    * Called from updateDescription on every resize; each control's previous listener is replaced
    * each time.
    */
   private void addTrackListeners(int componentDescriptionStartsDelta) {
      this.addTrackListener(this.labelsComposite, componentDescriptionStartsDelta);
      for (final Control c : this.labelsComposite.getChildren()) {
         this.addTrackListener(c, componentDescriptionStartsDelta);
      }
   }

   /**
    * The prefix length is taken before the status is appended, so the delta marks exactly where
    * the status text begins inside description.
    */
   private void updateDescription() {
      this.description = new StyledString(this.connectionInfo.getType() + " " + this.connectionInfo.getApplicableComponent() + ", or "
            + "drag and drop from the connection tree. Current " + this.connectionInfo.getApplicableComponent() + ": ");
      final int componentDescriptionStartsDelta = this.description.length();
      // Asks statusSupplier for a fresh status on each call, so each resize and each re-fit show
      // the current value.
      this.description.append((StyledString) this.statusSupplier.get());
      this.addTrackListeners(componentDescriptionStartsDelta);
   }

   /**
    * Hides the server icon, text and arrow and also excludes them from the layout, so hidden
    * labels take no grid cell or spacing.
    */
   private void setServerVisible(boolean visible) {
      this.serverIcon.setVisible(visible);
      ((GridData) this.serverIcon.getLayoutData()).exclude = !visible;
      this.serverText.setVisible(visible);
      ((GridData) this.serverText.getLayoutData()).exclude = !visible;
      this.serverArrow.setVisible(visible);
      ((GridData) this.serverArrow.getLayoutData()).exclude = !visible;
   }

   /**
    * Includes the database arrow; adjustLabelSizeImpl then sets that arrow again based on what is
    * visible around it.
    */
   private void setDatabaseVisible(boolean visible) {
      this.databaseIcon.setVisible(visible);
      ((GridData) this.databaseIcon.getLayoutData()).exclude = !visible;
      this.databaseText.setVisible(visible);
      ((GridData) this.databaseText.getLayoutData()).exclude = !visible;
      this.databaseArrow.setVisible(visible);
      ((GridData) this.databaseArrow.getLayoutData()).exclude = !visible;
   }

   /**
    * Leaves the collection arrow alone, because its visibility depends on the additional info and
    * is set afterwards.
    */
   private void setCollectionVisible(boolean visible) {
      this.collectionIcon.setVisible(visible);
      ((GridData) this.collectionIcon.getLayoutData()).exclude = !visible;
      this.collectionText.setVisible(visible);
      ((GridData) this.collectionText.getLayoutData()).exclude = !visible;
   }

   /**
    * The cancel icon follows the additional info's visibility but is also excluded unless the
    * piece is a stale export source.
    */
   private void setAdditionalInfoVisible(boolean visible) {
      // The cancel icon is only shown for a stale export source.
      if (this.contentPiece instanceof ExportSource) {
         final boolean canClose = ((ExportSource) this.contentPiece).isStale();
         this.cancelIcon.setVisible(canClose && visible);
         ((GridData) this.cancelIcon.getLayoutData()).exclude = !canClose || !visible;
      } else {
         this.cancelIcon.setVisible(false);
         ((GridData) this.cancelIcon.getLayoutData()).exclude = true;
      }
      this.additionalInfoLabel.setVisible(visible);
      ((GridData) this.additionalInfoLabel.getLayoutData()).exclude = !visible;
   }

   /**
    * Used only after the switch in adjustLabelSizeImpl, once it is known which neighbours are
    * visible.
    */
   private void setServerArrowVisible(boolean visible) {
      this.serverArrow.setVisible(visible);
      ((GridData) this.serverArrow.getLayoutData()).exclude = !visible;
   }

   private void setDatabaseArrowVisible(boolean visible) {
      this.databaseArrow.setVisible(visible);
      ((GridData) this.databaseArrow.getLayoutData()).exclude = !visible;
   }

   private void setCollectionArrowVisible(boolean visible) {
      this.collectionArrow.setVisible(visible);
      ((GridData) this.collectionArrow.getLayoutData()).exclude = !visible;
   }

   /**
    * Sections are added from right to left, and the result names the leftmost section that still
    * fits. For example, with 400 available: info 150, then +collection 120 = 270, then +database
    * 100 = 370, then +server 80 = 450 > 400, so DATABASE is returned and the server is dropped.
    */
   private InfoSection chooseDisplayMode(GC gc, int availableWidth) {
      int additionalWidth = 0;
      int collectionWidth = 0;
      int databaseWidth = 0;

      // The widths are accumulated component by component, from the additional info towards the server; the first
      // component that no longer fits decides the display mode.

      // Additional info plus the cancel icon. If it alone does not fit, it is redacted.
      if (this.contentPiece.getTooltip() != null) {
         // The cancel icon's width is always counted here, even when it will be hidden, so this
         // estimate can exceed what is later drawn.
         additionalWidth = gc.textExtent(this.contentPiece.getTooltip()).x + this.cancelIcon.getBounds().width;
         if (additionalWidth > availableWidth) {
            return InfoSection.ADDITIONAL_INFO_REDACTED;
         }
      }
      // Collection name plus the collection arrow and the collection icon.
      if (this.contentPiece.getSecondaryName() != null) {
         // Presence is tested with getSecondaryName but the width is measured from the secondary
         // styled label; the arrow and icon widths are included.
         collectionWidth = gc.textExtent(this.contentPiece.getSecondaryStyledLabel().getString()).x + this.collectionArrow.getBounds().width + this.collectionIcon.getBounds().width;
         if (this.contentPiece.getTooltip() == null) {
            // Only the collection name so far
            if (collectionWidth > availableWidth) {
               return InfoSection.COLLECTION_REDACTED;
            }
         } else {
            // The collection name and the additional info
            if (additionalWidth + collectionWidth > availableWidth) {
               // The collection does not fit beside the info, so only the info is shown, in full.
               return InfoSection.ADDITIONAL_INFO;
            }
         }
      }
      // Database name plus the database arrow and the database icon.
      if (this.contentPiece.getPrimaryName() != null) {
         databaseWidth = gc.textExtent(this.contentPiece.getPrimaryStyledLabel().getString()).x + this.databaseArrow.getBounds().width + this.databaseIcon.getBounds().width;
         if (this.contentPiece.getTooltip() == null && this.contentPiece.getSecondaryName() == null) {
            // Only the database name so far
            if (databaseWidth > availableWidth) {
               // A database that is the only section and is too wide gets ellipsized.
               return InfoSection.DATABASE_REDACTED;
            }
         } else {
            // The database name and some combination of the collection name and the additional info
            if (additionalWidth + collectionWidth + databaseWidth > availableWidth) {
               // The database would overflow, so the collection and info are kept without it.
               return InfoSection.COLLECTION;
            }
         }
      }
      // Subtitle (the server name) plus the server arrow and the server icon.
      if (this.contentPiece.getSubtitle() != null) {
         final int serverWidth = gc.textExtent(this.contentPiece.getSubtitle()).x + this.serverArrow.getBounds().width + this.serverIcon.getBounds().width;
         // The server is measured against whatever lies to its right; only when it is the sole
         // section can it be shortened with SERVER_REDACTED.
         if (!(this.contentPiece.getTooltip() == null && this.contentPiece.getSecondaryName() == null && this.contentPiece.getPrimaryName() == null)) {
            // The server name and some combination of the database, collection and additional info
            if (additionalWidth + collectionWidth + databaseWidth + serverWidth > availableWidth) {
               return InfoSection.DATABASE;
            }
         } else {
            // Only the server name, so it is redacted if it does not fit.
            if (serverWidth > availableWidth) {
               return InfoSection.SERVER_REDACTED;
            } else {
               return InfoSection.SERVER;
            }
         }
      }
      // Reached when there is no subtitle and every other present section fit, or when nothing is
      // present; SERVER then shows every non-null section.
      return InfoSection.SERVER;
   }
}
