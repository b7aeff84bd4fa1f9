package app.utils.gui;

import static t3.utils.widgets.LayoutDataBuilder.createDefault;
import static t3.utils.widgets.GridLayoutBuilder.withPlatformSpacing;
import static t3.utils.widgets.SwtUtils.isWidgetDisposedOrNull;
import static t3.utils.widgets.SwtUtils.scaleX;
import static t3.utils.widgets.SwtUtils.scaleY;

import java.util.List;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.GridTable;
import t3.utils.widgets.SwtUtils;

/**
 * Static helpers for popup shells, numbered link lists and margin-free grid layouts.
 */
public class FormLayouts
{
    public final static int PADDING = 16;
    /**
     * Resolved once when the class loads, so the class must first be used on the UI thread, where
     * Display.getCurrent() is not null.
     */
    private static final Color borderColor = Theme.resolveColorFrom("smooth-border",
            Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));

    /**
     * Returns a popup shell that makes it easier to attach custom listeners to it.
     * @param parent parent shell
     * @param x horizontal location on screen
     * @param y vertical location on screen
     * @param width width of the popup
     * @param height height of the popup
     * @param hideOnFocusLost if true, a focus listener is added that hides the popup
     * @return Shell properly configured as popup.
     */
    public static Shell createPopupShell(Shell parent, int x, int y, int width, int height, boolean hideOnFocusLost)
    {
        // Borderless tool shell; its size is DPI-scaled, while the location is taken as given in
        // screen pixels.
        Shell shell = new Shell(parent, SWT.NO_TRIM | SWT.TOOL);
        shell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        shell.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).build());
        shell.setSize(scaleX(width), scaleY(height));
        // A mouse click on the shell dismisses it:
        shell.addMouseListener(new ShellHideOnMouseDown(shell, parent));

        // Paint the border if needed:
        if (Platform2.isWindows() && ThemeSettings.instance.isThemeApplied())
        {
            // Only on Windows with the theme applied does the trimless shell get a drawn border.
            shell.addPaintListener(new PaintListener()
            {
                @Override public void paintControl(PaintEvent e)
                {
                    GC gc = e.gc;
                    // Draw a plain rectangle as the border:
                    gc.setLineWidth(2);
                    gc.setForeground(borderColor);

                    Rectangle shellBounds = shell.getBounds();
                    gc.drawRectangle(0, 0, shellBounds.width, shellBounds.height);
                }
            });
        }

        if (hideOnFocusLost)
            shell.addFocusListener(new ShellHideAtOnceOnFocusLost(shell, parent));

        shell.setLocation(x, y);
        return shell;
    }

    /**
     * Makes a popup shell that shows a styled text.
     * @param parent           parent shell
     * @param locationX        horizontal location on screen
     * @param locationY        vertical location on screen
     * @param width            width of the popup
     * @param height           height of the popup
     * @param fixedControlSize if true, the text control gets the given width
     * @param value            text to show
     * @param hideOnFocusLost  if true, focus listeners are added that hide the popup
     * @param style            style of the text control
     * @return Shell properly configured as popup.
     */
    private static Shell createTextPopup(Shell parent, int locationX, int locationY, int width, int height,
                                         boolean fixedControlSize, StyledString value, boolean hideOnFocusLost, int style)
    {
        // Create a bare-bone dialog container:
        Shell shell = createPopupShell(parent,locationX,locationY,width,height,hideOnFocusLost);

        // The GridTable is read-only with no caret, so it reads like tooltip text; findTextControl
        // looks for this child.
        GridTable table = new GridTable(shell, style);// Keep the visual aspect of a "popup window" (but it is a shell now):
        table.setAlwaysShowScrollBars(false);
        table.setEditable(false);
        table.setCaret(null);
        table.setStyledText(value);
        table.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        table.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        // With a fixed size the width hint is the given width, unscaled; otherwise the text sets
        // its own width.
        table.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.FILL)
                .size(fixedControlSize ? width : SWT.DEFAULT, SWT.DEFAULT)
                .span(1, 1)
                .grab(true, false).build());

        // Close the dialog as soon as the user issues any command, which makes it feel like a real Tooltip:
        table.addMouseListener(new DismissOnClickListener(shell, parent));

        if (hideOnFocusLost)
            table.addFocusListener(new ShellCloseListener(shell, parent));

        // Fits the entire dialog around its controls:
        shell.pack(true);
        // pack has already resized the shell to its content, replacing the scaled size set in
        // createPopupShell, so width and height act only through the width hint.
        return shell;
    }

    /**
     * Makes a popup shell that shows a text with links.
     * @param parent           parent shell
     * @param locationX        horizontal location on screen
     * @param locationY        vertical location on screen
     * @param width            width of the popup
     * @param height           height of the popup
     * @param fixedControlSize if true, the link control gets the given width
     * @param value            text to show
     * @param hideOnFocusLost  if true, focus listeners are added that hide the popup
     * @param style            style of the link control
     * @return Shell properly configured as popup.
     */
    private static Shell createLinkPopup(Shell parent, int locationX, int locationY, int width, int height,
                                         boolean fixedControlSize, StyledString value, boolean hideOnFocusLost, int style)
    {
        // Create a bare-bone dialog container:
        Shell shell = new Shell(parent, SWT.NO_TRIM | SWT.TOOL);
        // Same shell setup as createPopupShell, but with its own mouse and focus listeners.
        shell.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        shell.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        shell.setLayout(GridLayoutBuilder.create().columns(1).equalWidthColumns(false).build());
        shell.setSize(scaleX(width), scaleY(height));
        // A mouse click on the shell dismisses it:
        shell.addMouseListener(new MouseDownCloser(shell, parent));

        // Paint the border if needed:
        if (Platform2.isWindows() && ThemeSettings.instance.isThemeApplied())
        {
            shell.addPaintListener(new PaintListener()
            {
                @Override public void paintControl(PaintEvent e)
                {
                    GC gc = e.gc;
                    // Draw a plain rectangle as the border:
                    gc.setLineWidth(2);
                    gc.setForeground(borderColor);

                    Rectangle shellBounds = shell.getBounds();
                    gc.drawRectangle(0, 0, shellBounds.width, shellBounds.height);
                }
            });
        }

        if (hideOnFocusLost)
            shell.addFocusListener(new ShellHideOnFocusLost(shell, parent));

        shell.setLocation(locationX, locationY);

        // Keep the visual aspect of a "popup window" (but it is a shell now):
        Link table = new Link(shell, style);
        // Only the plain string is passed on, so StyledString styles are dropped; <a> tags in the
        // text become links.
        table.setText(value.getString());
        // A Link widget is used so that the links in the text can be clicked:
        table.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
        table.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
        table.setLayoutData(LayoutDataBuilder.create()
                .alignment(SWT.LEFT, SWT.FILL)
                .size(fixedControlSize ? width : SWT.DEFAULT, SWT.DEFAULT)
                .span(1, 1)
                .grab(true, false).build());

        // Close the dialog as soon as the user issues any command, which makes it feel like a real Tooltip:
        table.addSelectionListener(new LinkLaunchListener());
        table.addMouseListener(new ClosePopupOnMouseDown(shell, parent));
        if (hideOnFocusLost)
            table.addFocusListener(new ClosePopupOnFocusLost(shell, parent));

        // Fits the entire dialog around its controls:
        shell.pack(true);

        return shell;
    }

    /**
     * Moves the popup next to the given location so that it fits on the monitor containing that location.
     * The right side of the anchor is tried first, then the left side, then the right and left sides above
     * the location. If no position fits, the popup is not moved.
     *
     * @param popupDialog popup dialog
     * @param location    location on screen
     * @param leftMargin  margin kept on the left of the location
     * @param sizeX       width of the anchor control
     */
    public static void positionPopup(Shell popupDialog, Point location, int leftMargin, int sizeX)
    {
        // Find a monitor with our location in it:
        Monitor monitor = null;
        // The popup goes only on the monitor that holds the anchor; outside all monitors it stays
        // where it was created.
        Monitor[] monitors = popupDialog.getDisplay().getMonitors();
        for (int i = 0; i < monitors.length; i++)
            if (monitors[i].getBounds().contains(location))
            {
                monitor = monitors[i];
                break;
            }

        if (null == monitor)
            return;

        // Margin around the anchor:
        int marginX = scaleX(leftMargin);
        // Anchor width and margin are DPI-scaled; the location and the dialog size are already in
        // pixels.
        sizeX = scaleX(sizeX);

        // The size of the dialog:
        int dw = popupDialog.getBounds().width;
        int dh = popupDialog.getBounds().height;

        {
            // Try to fit it at the right side of the anchor:
            Point location1 = new Point(location.x + sizeX, location.y);
            // Right: top-left at the anchor's right edge, e.g. location (100,200), width 50,
            // dialog 300x100 gives (150,200), and only the far corner (450,300) is tested.
            Point location2 = new Point(location1.x + dw, location1.y + dh);

            if (monitor.getBounds().contains(location2))
            {
                popupDialog.setLocation(location1);
                return;
            }
        }
        {
            // Try to fit it at the left side of the anchor:
            Point location1 = new Point(location.x - marginX, location.y + dh);
            // Left: the bottom-right corner sits marginX left of the anchor, dh below it; only
            // that corner is tested, then the popup's top-left goes dw further left at the
            // anchor's y.
            Point location2 = new Point(location1.x - dw, location1.y - dh);

            if (monitor.getBounds().contains(location1))
            {
                popupDialog.setLocation(location2);
                return;
            }
        }

        {
            // Right side, above the location:
            Point location1 = new Point(location.x + sizeX, location.y - dh);
            // Above right: the popup's bottom edge meets the anchor's y; only the top-right corner
            // is tested.
            Point location2 = new Point(location1.x + dw, location1.y);

            if (monitor.getBounds().contains(location2))
            {
                popupDialog.setLocation(location1);
                return;
            }
        }
        {
            // Left side, above the location:
            Point location1 = new Point(location.x - dw - marginX, location.y - dh);

            // Above left: only the top-left corner is tested; if this fails too the popup keeps
            // its place.
            if (monitor.getBounds().contains(location1))
            {
                popupDialog.setLocation(location1);
                return;
            }
        }
    }

    /**
     * This method creates a text popup near a control, without any title or caption.
     *
     * @param parent  parent shell
     * @param value   text to show in popup
     * @param width   width of the popup
     * @param height  height of the popup
     * @param control control near which a dialog is formed
     * @return the popup shell
     */
    public static Shell createPopupNearControl(Shell parent, String value, int width, int height, Control control)
    {
        // Create a dialog window, the same size as the popup:
        Rectangle pos = control.getBounds(); // For a control of interest
        // getLocation is relative to the parent, so the parent converts it to screen coordinates.
        Point anchorButtonLocation = control.getParent().toDisplay(control.getLocation()); // Top-left

        // Wrapping text at the given width, hidden again when focus is lost.
        Shell popup = createTextPopup(parent, anchorButtonLocation.x, anchorButtonLocation.y, width, height, true, new StyledString(value), true, SWT.WRAP);
        // The control width is the anchor width, so the first try puts the popup just right of the
        // control.
        positionPopup(popup, anchorButtonLocation, 0, pos.width);
        return popup;
    }

    /**
     * This method creates a popup with links near a control, without any title or caption.
     *
     * @param parent  parent shell
     * @param value   text to show in popup
     * @param width   width of the popup
     * @param height  height of the popup
     * @param control control near which a dialog is formed
     * @return the popup shell
     */
    public static Shell createLinkPopupNearControl(Shell parent, String value, int width, int height, Control control)
    {
        // Create a dialog window, the same size as the popup:
        Rectangle pos = control.getBounds(); // For a control of interest
        Point anchorButtonLocation = control.getParent().toDisplay(control.getLocation()); // Top-left

        Shell popup = createLinkPopup(parent, anchorButtonLocation.x, anchorButtonLocation.y, width, height, true, new StyledString(value), true, SWT.WRAP);
        positionPopup(popup, anchorButtonLocation, 0, pos.width);
        return popup;
    }

    /**
     * This method creates a text popup window, which is opened near a given location,
     * without any title or caption.
     *
     * @param parent          parent shell
     * @param value           text to show in popup
     * @param width           width of the popup
     * @param height          height of the popup
     * @param fixedWidth      if true, the text control gets the given width
     * @param location        location on screen
     * @param hideOnFocusLoss if true, the popup is hidden when it loses focus
     * @return the popup shell
     */
    public static Shell createPopupAt(Shell parent, String value, int width, int height, boolean fixedWidth, Point location, boolean hideOnFocusLoss)
    {
        // Style 0 adds no extra widget style bits.
        return createStyledPopupAt(parent, new StyledString(value), width, height, fixedWidth, location, hideOnFocusLoss, 0);
    }

    /**
     * This method creates a text popup window, which is opened near a given location,
     * without any title or caption.
     *
     * @param parent          parent shell
     * @param value           text to show in popup
     * @param width           width of the popup
     * @param height          height of the popup
     * @param fixedWidth      if true, the text control gets the given width
     * @param location        location on screen
     * @param hideOnFocusLoss if true, the popup is hidden when it loses focus
     * @param style           widget styles
     * @return the popup shell
     */
    public static Shell createPopupAtWithStyle(Shell parent, String value, int width, int height, boolean fixedWidth, Point location, boolean hideOnFocusLoss, int style)
    {
        return createStyledPopupAt(parent, new StyledString(value), width, height, fixedWidth, location, hideOnFocusLoss, style);
    }

    /**
     * This method creates a text popup window, which is opened near a given location,
     * without any title or caption.
     *
     * @param parent           parent shell
     * @param value            text to show in popup
     * @param width            width of the popup
     * @param height           height of the popup
     * @param fixedControlSize if true, the control will produce a line of specific width. If false, the width is ignored, and the string may
     *                         produce a multi-row control
     * @param location         location on screen
     * @param hideOnFocusLoss  if true, the popup is hidden when it loses focus
     * @param style            widget styles
     * @return the popup shell
     */
    public static Shell createStyledPopupAt(Shell parent, StyledString value, int width, int height, boolean fixedControlSize, Point location, boolean hideOnFocusLoss, int style)
    {
        // Create a dialog window, the same size as the popup:
        Shell popup = createTextPopup(parent, location.x, location.y, width, height, fixedControlSize, value, hideOnFocusLoss, style);
        // Zero anchor width: the first try starts the popup at the location itself.
        positionPopup(popup, location, 0, 0);
        return popup;
    }

    /**
     * This method finds a text control in the shell created by {@link #createPopupNearControl(Shell, String, int, int, Control)} method.
     *
     * @param shell shell to search
     * @return Text control instance if present.
     */
    public static GridTable findTextControl(Shell shell)
    {
        // Null for a disposed or null shell.
        if (isWidgetDisposedOrNull(shell))
            return null;

        Control[] children = shell.getChildren();
        for (Control child : children)
        {
            // Only direct children are searched; link popups hold no GridTable and give null.
            if (child instanceof GridTable)
                return (GridTable) child;
        }
        return null;
    }

    /**
     * This method adds a numbered list of links to the parent:
     *
     * "1." first link
     * "2." second link ...
     *
     * @param parent parent
     * @param in     texts of the links
     */
    public static void addNumberedLinks(Composite parent, List<String> in)
    {
        // Create a panel for the lines:
        Composite linesPanel = new Composite(parent, SWT.NONE);
        // The panel is indented:
        linesPanel.setLayoutData(createDefault().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false).indent(20, 0).build());
        // Two columns pair each number with its link on one row; an empty list leaves an empty
        // indented panel.
        linesPanel.setLayout(withPlatformSpacing().columns(2).build());
        for (int index = 0; index < in.size(); index++)
        {
            String uri = in.get(index);

            // Prefix it:
            Label numberLabel = new Label(linesPanel, SWT.WRAP);
            // Numbering starts at 1.
            numberLabel.setText((index + 1) + ".");
            numberLabel.setLayoutData(createDefault().alignment(SWT.FILL, SWT.BEGINNING).build());

            // The link itself:
            Link exceptionLabel = new Link(linesPanel, SWT.WRAP);
            // Set as Link text, so <a> tags in each entry become clickable.
            exceptionLabel.setText(uri);
            exceptionLabel.setLayoutData(createDefault().alignment(SWT.FILL, SWT.BEGINNING).grab(true, false).build());
            SwtUtils.addLinkHandler(exceptionLabel);
        }
    }

    public static GridLayout createGridLayout(int numberOfColumns)
    {
        // No margins at all, for nesting without extra space; columns may differ in width.
        return GridLayoutBuilder.create().columns(numberOfColumns).equalWidthColumns(false).marginSize(0, 0).margins(0, 0, 0, 0).build();
    }

    /**
     * A two-column form: a label column and a field column, with the platform's spacing.
     */
    public static void formLayout(Composite composite)
    {
        composite.setLayout(withPlatformSpacing().columns(2).equalWidthColumns(false).build());
    }

    /**
     * A bold section heading across both columns of a {@link #formLayout(Composite) form}.
     */
    public static Label createHeadingLabel(Composite parent, String text)
    {
        Label label = new Label(parent, SWT.NONE);
        label.setText(text);
        SwtUtils.createBoldFont(label);
        label.setLayoutData(createDefault().alignment(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
        return label;
    }

    /**
     * Lays out a control of the label column: filling its cell horizontally, without taking
     * extra space.
     */
    public static Control fillHorizontal(Control control)
    {
        control.setLayoutData(createDefault().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
        return control;
    }

    /**
     * Lays out a control of the field column: filling its cell horizontally and taking the
     * remaining width.
     */
    public static Control fillHorizontalLeft(Control control)
    {
        control.setLayoutData(createDefault().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        return control;
    }

    /**
     * Lays out a control across both columns of a form, taking the whole width.
     */
    public static Control spanFillHorizontal(Control control)
    {
        control.setLayoutData(createDefault().alignment(SWT.FILL, SWT.CENTER).span(2, 1).grab(true, false).build());
        return control;
    }
}
