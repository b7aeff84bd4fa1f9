/*
 * Shows a plan diagram as an off-screen image inside a scrolled composite and turns mouse activity
 * into hover highlights, tooltips, context menus and JSON views. Drawing must run in a fixed
 * order: setImageSize hides the canvas and opens a GC on a fresh, background-filled image,
 * drawImage copies figures into it, and disposeBuffer closes the GC and shows the canvas at the
 * image's size. The paint listener repaints only from that image and paints the hovered
 * container's highlight first. Hover state lives in hoveredNode, which the mouse-move listener,
 * RootHoverListener, RootMouseListener and the menu actions all share.
 */
package t3.utils.explain.ui;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.explain.model.DescribedNode;
import t3.utils.explain.model.Description;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.WidgetHost;
import t3.utils.explain.model.nodes.DocumentNode;
import app.utils.gui.ActionMenuItem;
import app.utils.gui.ColorUtil;
import t3.utils.gui.dialogs.BrowserPanel;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class ExplainCanvas extends WidgetHost {
    /**
     * Chosen once in the constructor from the theme settings; they fill the background, the hover
     * highlight and the text on both the screen and the off-screen image.
     */
    private final Color backgroundColor;
    private final Color highlightColor;
    private final Color textColor;

    private Composite canvas;
    /**
     * Finished diagram bitmap; null until the first setImageSize, and the paint listener draws
     * nothing while it is null.
     */
    private Image image = null;
    /**
     * Drawing context on image; it is non-null only between setImageSize and disposeBuffer, so
     * drawImage works only in that span.
     */
    private GC buffer = null;

    /**
     * Innermost LayoutContainer under the pointer, or null; the paint listener highlights its
     * bounds.
     */
    private DiagramNode hoveredNode = null;

    public ExplainCanvas(Composite parent) {
        super(parent);

        this.textColor = Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));

        if (ThemeSettings.instance.isThemeApplied()) {
            backgroundColor = Theme.aliasColor("secondary-background");
            highlightColor = Theme.aliasColor("tertiary-background");
        } else {
            backgroundColor = parent.getDisplay().getSystemColor(SWT.COLOR_WHITE);
            highlightColor = ColorUtil.rgb(223, 241, 255);
        }

        // The scroller takes the background color, so it is built only after the colors are set;
        // the canvas then becomes its content.
        ScrolledComposite scroller = createScroller(parent);

        canvas = createCanvas(scroller);
        scroller.setContent(canvas);
    }

    private ScrolledComposite createScroller(Composite parent) {
        ScrolledComposite scroller = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);

        scroller.setLayoutData(
                LayoutDataBuilder.create()
                        .alignment(4, 4)
                        .span(1, 1)
                        .grab(true, true)
                        .indent(0, 0)
                        .build());

        scroller.setLayout(
                GridLayoutBuilder.create()
                        .columns(1)
                        .equalWidthColumns(false)
                        .spacing(0, 0)
                        .marginSize(0, 0)
                        .margins(0, 0, 0, 0)
                        .build());

        // The minimum scroll size is the parent's preferred size at the time of creation.
        scroller.setMinSize(parent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        scroller.setBackground(backgroundColor);
        scroller.setForeground(textColor);

        return scroller;
    }

    private Composite createCanvas(Composite parent) {
        Composite canvas = new Composite(parent, SWT.NONE);

        // Fills the damaged area with background, highlights the hovered container's bounds, then
        // draws the matching part of the image over both, so the highlight sits under the diagram.
        canvas.addPaintListener(e -> {
            if (image != null) {
                GC gc = e.gc;

                gc.setBackground(backgroundColor);
                gc.setForeground(textColor);
                gc.fillRectangle(e.x, e.y, e.width, e.height);

                if (hoveredNode != null) {
                    gc.setBackground(highlightColor);
                    gc.fillRectangle(hoveredNode.getBounds());
                }

                gc.drawImage(image, e.x, e.y, e.width, e.height, e.x, e.y, e.width, e.height);
            }
        });

        // Each move recomputes the hovered container; the point is mapped through display
        // coordinates back into canvas coordinates.
        canvas.addMouseMoveListener(event -> {
            Point click = canvas.toControl(canvas.toDisplay(event.x, event.y));
            updateHover(click.x, click.y);
        });

        canvas.addMouseListener(new RootMouseListener(this, canvas));
        canvas.addMouseTrackListener(new RootHoverListener(this, canvas));

        return canvas;
    }

    /**
     * Disposes any previous image, creates a new one with the background color passed as its
     * transparent color, and fills it with background so later drawImage calls paint onto a clean
     * surface. The canvas stays hidden at zero size until disposeBuffer.
     */
    public void setImageSize(int width, int height) {
        hideCanvas();

        if (this.image != null) {
            this.image.dispose();
            this.image = null;
        }

        Image undecorated = new Image(getDisplay(), width, height);
        try {
            this.image = SwtUtils.createImageWithTransparentColor(undecorated, backgroundColor);
        } finally {
            undecorated.dispose();
        }

        this.buffer = new GC(image);
        buffer.setBackground(backgroundColor);
        buffer.setForeground(textColor);
        buffer.fillRectangle(0, 0, width, height);
    }

    /**
     * Copies a figure's image into the buffer at (x, y); call it only between setImageSize and
     * disposeBuffer.
     */
    public void drawImage(Image image, int x, int y) {
        buffer.drawImage(image, x, y);
    }

    /**
     * Ends a drawing pass: it releases the GC, then sizes the canvas to the image and repaints it
     * at once.
     */
    public void disposeBuffer() {
        buffer.dispose();
        this.buffer = null;

        showCanvas();
    }

    private void hideCanvas() {
        // set size to 0
        canvas.setBounds(0, 0, 0, 0);
    }

    private void showCanvas() {
        // set size to (width,height) & refresh

        canvas.setBounds(image.getBounds());
        // redraw marks the whole canvas dirty, and update paints it right away instead of waiting
        // for the event loop.
        canvas.redraw();
        canvas.update();
    }

    public Composite getParentComposite() {
        return canvas;
    }

    public Display getDisplay() {
        return canvas.getDisplay();
    }

    /**
     * Only LayoutContainer nodes can be hovered. When the container under the pointer changes, the
     * old one is cleared and the new one set; when it stays the same, nothing is redrawn, so
     * moving inside one box causes no repaint.
     */
    private void updateHover(int x, int y) {
        DiagramNode diagramNode = findContainerAt(x, y);
        if (!(diagramNode instanceof LayoutContainer)) {
            diagramNode = null;
        }

        if (diagramNode != hoveredNode) {
            clearHover();
        }

        if (diagramNode == null) return;

        if (hoveredNode == null) {
            setHover(diagramNode);
        }
    }

    private DiagramNode findContainerAt(int x, int y) {
        // find the most-nested container node
        DiagramNode node = findNodeAt(x, y);
        // Climbs from the hit node through its parents until a LayoutContainer or the top is
        // reached; null means there is no container.
        while (node != null && !(node instanceof LayoutContainer)) {
            node = node.getParentNode();
        }

        return node;
    }

    /**
     * Repaints only the hovered bounds; false leaves the canvas's child controls out of the
     * redraw.
     */
    private void redrawHover() {
        Rectangle location = hoveredNode.getBounds();
        canvas.redraw(location.x, location.y, location.width, location.height, false);
    }

    /**
     * redraw only queues a repaint, which runs after hoveredNode is null, so the old area is
     * painted without highlight; package-private so RootHoverListener can call it on mouse exit.
     */
    final void clearHover() {
        if (hoveredNode != null) {
            redrawHover();
            hoveredNode = null;
        }
    }

    /**
     * The node is stored before the redraw is queued, so the paint listener sees it.
     */
    private void setHover(DiagramNode hoveredNode) {
        this.hoveredNode = hoveredNode;
        redrawHover();
    }

    /**
     * Builds a menu for the hovered container rather than the point passed in, and opens nothing
     * when there is no hover. A help entry appears when the node's description is a DescribedNode,
     * and a JSON entry when the node is a DocumentNode.
     */
    final void showContextMenu(int x, int y) {

        if (hoveredNode == null) {
            return;
        }

        // Held in a final local so the menu actions keep this node even if the hover changes
        // before they run.
        DiagramNode node = hoveredNode;

        Menu contextMenu = new Menu(canvas);

        if (node.getDescription() instanceof DescribedNode) {
            ActionMenuItem.create("What's this?", contextMenu, (Listener) e -> showInfo(node))
                    .setImage(IconRegistry2.getIcon(GuiIcon.Info));
        }

        if (node instanceof DocumentNode) {
            ActionMenuItem.create("View original JSON fragment", contextMenu, (Listener) e -> showOriginalJson((DocumentNode) node))
                    .setImage(IconRegistry2.getIcon(GuiIcon.DocumentView));
        }

        SwtUtils.showAndDisposeOnHide(contextMenu);
    }

    /**
     * Double-click action: it opens the JSON view only for a hovered DocumentNode and does nothing
     * for other nodes.
     */
    final void openDefault(int x, int y) {
        if (hoveredNode instanceof DocumentNode) {
            showOriginalJson((DocumentNode) hoveredNode);
        }
    }

    /**
     * Both viewers first run the visual-explain feature check on the shell and return silently
     * when it fails.
     */
    private void showOriginalJson(DocumentNode documentNode) {
        if (!AppInfo.checkFeature(getParent().getShell(), AppFeature.VISUAL_EXPLAIN)) {
            return;
        }

        // Follows the node to its explain stage and from there to that stage's BSON document.
        Document document = documentNode.getDocument().getStage().getStageDocument();
        SwtUtils.showDocumentJsonViewer(getParent().getShell(), document);
    }

    /**
     * Opens a browser panel with the described node's title and text; the type check repeats the
     * one done when the menu is built.
     */
    private void showInfo(DiagramNode node) {
        if (!AppInfo.checkFeature(getParent().getShell(), AppFeature.VISUAL_EXPLAIN)) {
            return;
        }

        Description description = node.getDescription();
        if (description instanceof DescribedNode) {
            BrowserPanel browserPanel = new BrowserPanel(getParent().getShell(), ((DescribedNode) description).getTitle(), ((DescribedNode) description).getText());
            browserPanel.open();
        }
    }

    /**
     * Asks the presenter's root nodes to hit-test with the presenter's visitor; RootHoverListener
     * also uses this for tooltips.
     */
    final DiagramNode findNodeAt(int x, int y) {
        return getPresenter().getRootNodes().hitTest(getPresenter().getVisitor(), x, y);
    }

    /**
     * Releases the GC and the image, the two native resources this class creates.
     */
    @Override
    public void dispose() {
        // dispose buffer context
        if (buffer != null) {
            buffer.dispose();
        }

        // dispose image buffer
        if (image != null) {
            image.dispose();
        }
    }
}
