/*
 * Shows the step-by-step tour popup: a header row with the tour title and a painted close icon, an
 * optional icon column, title and body labels, and a painted navigation bar with Back, a primary
 * button, an optional Learn more link and progress dots. currentStep runs from 0 to stepCount;
 * nextStep and previousStep book the time spent on the step being left, move the step, and then
 * updateStep refreshes the button text, header and dots, repaints the bar and asks the tour
 * controller to show the new step. The buttons are drawn by paint listeners, which store their
 * positions in package fields that the hover and click listeners read, so hit testing only works
 * after a paint. close runs once only, logs per-step durations, disposes the cursors and runs
 * onClose.
 */
package t3.eldanex.gui.tour;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.Platform2;
import app.utils.gui.ColorUtil;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;
import t3.utils.gui.icons.GuiIcon;
import t3.utils.gui.icons.IconRegistry2;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

public class FeatureTourWindow extends BaseTourWindow {

    private static final Color accentColor = ColorUtil.getColor(new RGB(52, 88, 121));
    private static final Image dotGreyImage = IconRegistry2.getIcon(GuiIcon.ProgressDotGrey);
    private static final Image dotGreenImage = IconRegistry2.getIcon(GuiIcon.ProgressDotGreen);
    /**
     * Height without the title and body labels; resizeToContent adds their measured heights to it.
     */
    private static final int baseHeight = SwtUtils.isHighDpi() ? SwtUtils.scaleY(113) : 119;
    private static final int backButtonHeight = SwtUtils.scaleY(32);
    private static final int textTopOffset = SwtUtils.scaleY(7);
    private static final Image closeImage = IconRegistry2.getIcon(GuiIcon.ClosePanel);
    /**
     * The close icon's size is used both to draw it and to hit-test the pointer over it.
     */
    static final int closeImageWidth = closeImage.getImageData().width;
    static final int closeImageHeight = closeImage.getImageData().height;
    /**
     * These button positions and widths are written during paint and read by the mouse listeners;
     * they stay 0 until the first paint.
     */
    int closeButtonX = 0;
    int learnMoreX = 0;
    int learnMoreWidth = 0;
    int backButtonWidth = 0;
    int nextButtonX = 0;
    int nextButtonWidth = 0;
    private final GuiIcon headerIcon;
    final Runnable onClose;
    final Runnable onComplete;
    private final AbstractTour tourController;
    private int currentStep = 0;
    private final int stepCount;
    /**
     * Label of the primary button; updateStep replaces it for each step.
     */
    private String buttonText = "Get started";
    private final String title;
    private final String finalButtonText;
    private Composite iconPanel;
    private Composite navArea;
    private Label iconLabel;
    private Label titleLabel;
    private Label bodyLabel;
    private Composite progressPanel;
    /**
     * Holds stepCount - 1 dot labels; dot i turns green when currentStep == i + 1.
     */
    private final List progressDots = new ArrayList();
    /**
     * Both cursors belong to this window and are disposed in close.
     */
    private final Cursor handCursor = new Cursor(Display.getDefault(), 21);
    private final Cursor arrowCursor = new Cursor(Display.getDefault(), 0);
    private long stepStartTime = System.currentTimeMillis();
    /**
     * Milliseconds spent on each step, added up across visits, indexed by step number.
     */
    private final long[] stepDurations;
    private boolean closed = false;

    protected FeatureTourWindow(AbstractTour tourController, Shell parentShell, int stepCount, String finalButtonText, String title, GuiIcon headerIcon, Runnable onClose, Runnable onComplete) {
        super(parentShell, SwtUtils.scaleX(354), SwtUtils.scaleY(baseHeight));
        this.setShellStyle(12 | (Platform2.isMac() ? 65536 : 0));
        // stepCount + 1 slots because steps run from 0 to stepCount inclusive; stepCount 5 gives 6
        // slots.
        this.stepDurations = new long[stepCount + 1];
        this.headerIcon = headerIcon;
        this.tourController = tourController;
        this.stepCount = stepCount;
        this.finalButtonText = finalButtonText;
        this.title = title;
        this.onClose = onClose;
        this.onComplete = onComplete;
    }

    @Override
    public synchronized boolean close() {
        // A second close returns false and skips the telemetry, cursor disposal and onClose
        // callback.
        if (this.closed) {
            return false;
        } else {
            this.closed = true;
            boolean result = super.close();
            // Runs after super.close so the time spent on the step showing at close is included in
            // the logged durations.
            this.recordStepTime();
            TelemetryLogger.INSTANCE.logFeatureTourUsage(this.tourController.getTourKind(), this.stepDurations);
            this.handCursor.dispose();
            this.arrowCursor.dispose();
            this.onClose.run();
            return result;
        }
    }

    private void recordStepTime() {
        // A step beyond stepCount has no slot in stepDurations, so its time is not recorded.
        if (this.getCurrentStep() > this.stepCount) {
            return;
        }
        this.stepDurations[this.getCurrentStep()] += System.currentTimeMillis() - this.stepStartTime;
        // Restarts the clock so the next step's time is counted from now.
        this.stepStartTime = System.currentTimeMillis();
    }

    // Uses the preferred placement around the target if it fits in the shell, else any fitting one, else below the target
    protected void showNear(Rectangle targetRect, ArrowPosition preferred, Shell shell) {

        if (preferred == ArrowPosition.NONE) {
            // With no arrow the target's corner is used as the window position as given, with no
            // check against the shell.
            this.moveTo(targetRect.x, targetRect.y);
        } else {
            if (SwtUtils.isWidgetDisposedOrNull(shell)) {
                return;
            }

            Rectangle shellRect = shell.getBounds();
            int offset = 12;
            // The top strip of height AbstractTour.topInset is taken out of the usable area, so no
            // candidate can land there.
            shellRect.y += AbstractTour.topInset;
            shellRect.height -= AbstractTour.topInset;
            Map candidates = new HashMap();

            Point p1;
            Point p2;

            // BOTTOM puts the window 12 pixels below the target, left-aligned. The fit check uses
            // its bottom-right corner plus another offset: target (100,200,300,40) with a 354x150
            // window gives the position (100,252) and the checked corner (454,414).
            p2 = new Point(targetRect.x, targetRect.y + targetRect.height + offset);
            p1 = new Point(p2.x + this.width, p2.y + this.height + offset);
            Point fallbackPoint = p2;
            if (shellRect.contains(p1)) {
                candidates.put(ArrowPosition.BOTTOM, p2);
            }

            // BOTTOM_RIGHT lines the window's right edge up with the target's; only the target's
            // right edge and the window bottom are checked.
            p2 = new Point(targetRect.x + targetRect.width - this.width, targetRect.y + targetRect.height + offset);
            p1 = new Point(targetRect.x + targetRect.width, p2.y + this.height + offset);
            if (shellRect.contains(p1)) {
                candidates.put(ArrowPosition.BOTTOM_RIGHT, p2);
            }

            // For the TOP placements only the window's top-left corner is tested against the
            // shell.
            p2 = new Point(targetRect.x, targetRect.y - this.height - offset);
            if (shellRect.contains(p2)) {
                candidates.put(ArrowPosition.TOP, p2);
            }

            p2 = new Point(targetRect.x + targetRect.width - this.width, targetRect.y - this.height - offset);
            if (shellRect.contains(p2)) {
                candidates.put(ArrowPosition.TOP_RIGHT, p2);
            }

            if (!candidates.isEmpty()) {
                if (candidates.containsKey(preferred)) {
                    this.moveToPoint((Point) candidates.get(preferred));
                    return;
                }

                // HashMap iteration order is unspecified, so when the preferred placement does not
                // fit, which of the others is used cannot be predicted.
                Iterator fallback = candidates.values().iterator();
                if (fallback.hasNext()) {
                    p2 = (Point) fallback.next();
                    this.moveToPoint(p2);
                    return;
                }
            }

            // With nothing fitting, the window still goes below the target even if part of it
            // leaves the shell.
            this.moveToPoint(fallbackPoint);
        }
    }

    int getCurrentStep() {
        return this.currentStep;
    }

    private void updateStep() {
        // Past the last step onClose runs directly and the controls are not refreshed.
        if (this.currentStep > this.stepCount) {
            this.onClose.run();
        } else {
            // With stepCount 5: step 0 shows Get started, steps 1 to 3 show Next, step 4 shows
            // Finish and step 5 shows finalButtonText.
            if (this.currentStep == 0) {
                this.buttonText = "Get started";
            } else if (this.currentStep < this.stepCount - 1) {
                this.buttonText = "Next";
            } else if (this.currentStep == this.stepCount - 1) {
                this.buttonText = "Finish";
            } else {
                this.buttonText = this.finalButtonText;
            }

            this.updateHeader();
            this.updateProgressDots();
            this.navArea.redraw();
            // The controller is asked to show the step only after the header, dots and button text
            // have been updated.
            this.tourController.runStepAction(this.currentStep);
        }
    }

    /**
     * No bounds check is made; the Back button is only painted while hasBackButton() holds.
     */
    public void previousStep() {
        this.recordStepTime();
        --this.currentStep;
        this.updateStep();
    }


    public void nextStep() {
        // Time is booked before the step changes, so it goes to the step being left.
        this.recordStepTime();
        ++this.currentStep;
        this.updateStep();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setBackground(this.backgroundColor);
        // Gives the shell its starting size before any content exists; resizeToContent changes the
        // height later.
        newShell.setSize(this.width, this.height);
    }


    public Composite buildContents(Composite parent) {
        // The title row gets the theme's alternate background when a theme is applied, otherwise a
        // fixed light grey.
        Color grayOffset = ThemeSettings.instance.isThemeApplied() ? Theme.resolveColorFrom("alternate-background", Display.getDefault().getSystemColor(15)) : ColorUtil.getColor(new RGB(229, 230, 229));
        final Composite mainContainer = new Composite(parent, 0);
        mainContainer.setBackground(this.backgroundColor);
        // Two columns: the icon panel on the left and the content panel on the right, with the
        // title row spanning both.
        mainContainer.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).spacing(0, 0).build());
        mainContainer.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        TourComposite titleRow = new TourComposite(mainContainer, 0);
        titleRow.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        titleRow.setLayoutData(LayoutDataBuilder.fillDefaults().hint(-1, 35).grab(true, false).span(2, 1).create());
        titleRow.setBackground(grayOffset);
        titleRow.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                int closeButtonOffset = SwtUtils.scaleY(15);
                gc.setFont(FontManager.getFontForDisplay(FontKeys.DIALOG_ERROR_MESSAGE_FONT, Display.getCurrent()));
                gc.setForeground(ColorUtil.rgb(153, 153, 153));
                gc.drawText(FeatureTourWindow.this.title, closeButtonOffset, SwtUtils.scaleY(11));
                // Worked out again on every paint so the close icon stays right-aligned after
                // resizes: a row width of 354 with offset 15 and a 16-pixel icon gives 323.
                FeatureTourWindow.this.closeButtonX = titleRow.getBounds().width - closeButtonOffset - FeatureTourWindow.closeImageWidth;
                gc.drawImage(FeatureTourWindow.closeImage, FeatureTourWindow.this.closeButtonX, SwtUtils.scaleY(10));
            }
        });
        titleRow.addMouseListener(new CloseClickListener(this));
        titleRow.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                int offset = SwtUtils.scaleY(10);
                // The hover box uses the same top offset of 10 that paint uses to draw the icon.
                if (e.x >= FeatureTourWindow.this.closeButtonX && e.x <= FeatureTourWindow.this.closeButtonX + FeatureTourWindow.closeImageWidth && e.y >= offset && e.y <= offset + FeatureTourWindow.closeImageHeight) {
                    titleRow.setCursor(FeatureTourWindow.this.handCursor);
                } else {
                    titleRow.setCursor(FeatureTourWindow.this.arrowCursor);
                }

            }
        });
        this.iconPanel = new Composite(mainContainer, 0);
        this.iconPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().margins(15, 0, 15, 0).build());
        this.iconPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(false, true).align(1, 1).create());
        this.iconPanel.setBackground(this.backgroundColor);
        this.iconLabel = new Label(this.iconPanel, 0);
        this.iconLabel.setImage(IconRegistry2.getIcon(this.headerIcon));
        this.iconLabel.setBackground(this.backgroundColor);
        Composite contentPanel = new Composite(mainContainer, 0);
        contentPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 10).margins(15, 15, 15, 15).build());
        // The tiny size hint keeps this panel's own preferred size from widening the fixed-width
        // window; its width comes from grabbing the space left over.
        contentPanel.setLayoutData(LayoutDataBuilder.fillDefaults().hint(1, 1).grab(true, true).create());
        contentPanel.setBackground(this.backgroundColor);
        Composite textPanel = new Composite(contentPanel, 0);
        textPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(0, 5).build());
        textPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).create());
        textPanel.setBackground(this.backgroundColor);
        this.titleLabel = new Label(textPanel, 64);
        this.titleLabel.setBackground(this.backgroundColor);
        this.titleLabel.setFont(FontManager.getFontForDisplay(FontKeys.HIGHLIGHT_TITLE, Display.getCurrent()));
        this.titleLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        this.titleLabel.addControlListener(new TourLayoutResizeListener(this));
        this.bodyLabel = new Label(textPanel, 64);
        this.bodyLabel.setBackground(this.backgroundColor);
        this.bodyLabel.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
        this.bodyLabel.setLayoutData(LayoutDataBuilder.swtDefaults().grab(true, false).create());
        this.bodyLabel.addControlListener(new TourWindowResizeListener(this));
        Composite controlPanel = new Composite(contentPanel, 0);
        controlPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().columns(2).build());
        controlPanel.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, false).hint(-1, 35).create());
        controlPanel.setBackground(this.backgroundColor);
        this.navArea = new Composite(controlPanel, 0);
        this.navArea.setLayout(GridLayoutBuilder.withPlatformSpacing().build());
        this.navArea.setLayoutData(LayoutDataBuilder.fillDefaults().grab(true, true).create());
        this.navArea.setBackground(this.backgroundColor);
        final Image backArrow = IconRegistry2.getIcon(GuiIcon.BackArrow);
        final Image nextArrow = IconRegistry2.getIcon(GuiIcon.WhiteNextArrow);
        this.navArea.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                GC gc = e.gc;
                // Reset on each paint; it moves right only when the Back button is drawn, so
                // without Back the primary button starts at x=0.
                FeatureTourWindow.this.nextButtonX = 0;
                if (FeatureTourWindow.this.hasBackButton()) {
                    String backText = "Back";
                    // Back width is 40 scaled pixels plus the text width, and the primary button
                    // starts 10 scaled pixels after it.
                    FeatureTourWindow.this.backButtonWidth = SwtUtils.scaleX(40) + gc.textExtent("Back").x;
                    gc.drawImage(backArrow, SwtUtils.scaleX(8), SwtUtils.scaleY(8));
                    gc.setForeground(Theme.resolveColorFrom("smooth-border", Display.getCurrent().getSystemColor(15)));
                    gc.drawRectangle(0, 0, FeatureTourWindow.this.backButtonWidth, FeatureTourWindow.backButtonHeight);
                    FeatureTourWindow.this.nextButtonX = FeatureTourWindow.this.backButtonWidth + SwtUtils.scaleX(10);
                    gc.setForeground(Theme.resolveColorFrom("text-alternate", Display.getCurrent().getSystemColor(2)));
                    gc.drawText(backText, SwtUtils.scaleX(10 + backArrow.getImageData().width), FeatureTourWindow.textTopOffset);
                }

                // Primary width is likewise 40 scaled pixels plus its text width, so a 30-pixel
                // label at 100% scale gives a 70-pixel button.
                FeatureTourWindow.this.nextButtonWidth = SwtUtils.scaleX(40) + gc.textExtent(FeatureTourWindow.this.buttonText).x;
                gc.setBackground(FeatureTourWindow.accentColor);
                gc.fillRectangle(FeatureTourWindow.this.nextButtonX, 0, FeatureTourWindow.this.nextButtonWidth, FeatureTourWindow.backButtonHeight);
                gc.setForeground(Display.getCurrent().getSystemColor(1));
                gc.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getCurrent()));
                gc.drawText(FeatureTourWindow.this.buttonText, FeatureTourWindow.this.nextButtonX + SwtUtils.scaleX(10), FeatureTourWindow.textTopOffset);
                gc.drawImage(nextArrow, FeatureTourWindow.this.nextButtonX + gc.textExtent(FeatureTourWindow.this.buttonText).x + SwtUtils.scaleX(14), SwtUtils.scaleY(8));
                if (FeatureTourWindow.this.isFinalStep()) {
                    gc.setBackground(FeatureTourWindow.this.navArea.getBackground());
                    gc.setForeground(Theme.resolveColorFrom("links", ColorUtil.rgb(68, 128, 234)));
                    gc.setFont(FontManager.getFontForDisplay(FontKeys.DISMISSIBLE_DIALOG_MAIN_FONT, Display.getDefault()));
                    String learnMore = "Learn more";
                    // Learn more starts 20 scaled pixels to the right of the primary button and is
                    // only drawn on the final step.
                    FeatureTourWindow.this.learnMoreX = FeatureTourWindow.this.nextButtonX + FeatureTourWindow.this.nextButtonWidth + SwtUtils.scaleX(20);
                    FeatureTourWindow.this.learnMoreWidth = gc.textExtent("Learn more").x;
                    gc.drawText(learnMore, FeatureTourWindow.this.learnMoreX, FeatureTourWindow.textTopOffset);
                }

            }
        });
        this.navArea.addMouseListener(new NavClickListener(this));
        this.navArea.addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                // With Back shown both buttons are tested; without it the primary button starts at
                // 0, and Learn more can only appear here because the final step never shows Back.
                if (FeatureTourWindow.this.hasBackButton()) {
                    if (e.x >= 0 && e.x <= FeatureTourWindow.this.backButtonWidth) {
                        FeatureTourWindow.this.navArea.setCursor(FeatureTourWindow.this.handCursor);
                        return;
                    }

                    if (e.x >= FeatureTourWindow.this.nextButtonX && e.x <= FeatureTourWindow.this.nextButtonX + FeatureTourWindow.this.nextButtonWidth) {
                        FeatureTourWindow.this.navArea.setCursor(FeatureTourWindow.this.handCursor);
                        return;
                    }
                } else {
                    if (e.x >= 0 && e.x <= FeatureTourWindow.this.nextButtonWidth) {
                        FeatureTourWindow.this.navArea.setCursor(FeatureTourWindow.this.handCursor);
                        return;
                    }

                    if (FeatureTourWindow.this.isFinalStep() && e.x > FeatureTourWindow.this.learnMoreX && e.x < FeatureTourWindow.this.learnMoreX + FeatureTourWindow.this.learnMoreWidth) {
                        FeatureTourWindow.this.navArea.setCursor(FeatureTourWindow.this.handCursor);
                        return;
                    }
                }

                FeatureTourWindow.this.navArea.setCursor(FeatureTourWindow.this.arrowCursor);
            }
        });
        this.progressPanel = new Composite(controlPanel, 0);
        // One grid column per dot so the dots sit in a single row aligned to the right of the nav
        // area.
        this.progressPanel.setLayout(GridLayoutBuilder.withPlatformSpacing().spacing(5, 0).columns(this.stepCount - 1).build());
        this.progressPanel.setLayoutData(LayoutDataBuilder.fillDefaults().align(16777224, 16777216).create());
        this.progressPanel.setBackground(this.backgroundColor);

        // stepCount 5 gives 4 dots, one for each of steps 1 to 4; steps 0 and stepCount have none.
        for (int i = 0; i < this.stepCount - 1; ++i) {
            Label dot = new Label(this.progressPanel, 0);
            dot.setImage(dotGreyImage);
            dot.setBackground(this.backgroundColor);
            this.progressDots.add(dot);
        }

        // Hidden at first because step 0 shows no progress.
        this.progressPanel.setVisible(false);
        return mainContainer;
    }

    final boolean hasBackButton() {
        // True only for the middle steps, 1 to stepCount - 1, which are also the only steps that
        // show progress dots.
        return this.currentStep > 0 && this.currentStep < this.stepCount;
    }

    final boolean isFinalStep() {
        return this.currentStep == this.stepCount;
    }

    public void setTitle(String title) {
        // The labels are null until buildContents runs, so text set before then is ignored.
        if (!SwtUtils.isWidgetDisposedOrNull(this.titleLabel)) {
            this.titleLabel.setText(title);
            this.titleLabel.requestLayout();
        }
    }

    public void setBody(String body) {
        if (!SwtUtils.isWidgetDisposedOrNull(this.bodyLabel)) {
            this.bodyLabel.setText(body);
            this.bodyLabel.requestLayout();
        }
    }

    public synchronized void resizeToContent() {
        Shell shell = this.getShell();
        if (SwtUtils.isWidgetDisposedOrNull(shell)) {
            return;
        }

        // Layout runs first so the wrapped labels report heights that match their new text.
        shell.layout(true, true);
        // The width stays fixed; only the height grows with the title and body text.
        this.height = baseHeight + this.titleLabel.getBounds().height + this.bodyLabel.getBounds().height;
        shell.setSize(this.width, this.height);
    }

    private void updateHeader() {
        if (this.currentStep == 0) {
            ((GridData) this.iconPanel.getLayoutData()).exclude = false;
            this.iconPanel.setVisible(true);
            this.iconLabel.setImage(IconRegistry2.getIcon(this.headerIcon));
        } else if (this.currentStep == this.stepCount) {
            ((GridData) this.iconPanel.getLayoutData()).exclude = false;
            this.iconPanel.setVisible(true);
            // The final step swaps the header icon for a tick icon.
            this.iconLabel.setImage(IconRegistry2.getIcon(GuiIcon.LargeTickGreen));
        } else {
            ((GridData) this.iconPanel.getLayoutData()).exclude = true;
            this.iconPanel.setVisible(false);
        }

        this.iconPanel.layout();
    }

    private void updateProgressDots() {
        if (this.hasBackButton()) {
            this.progressPanel.setVisible(true);

            for (int i = 0; i < this.stepCount - 1; ++i) {
                Label dot = (Label) this.progressDots.get(i);
                dot.setImage(this.currentStep == i + 1 ? dotGreenImage : dotGreyImage);
            }
        } else {
            this.progressPanel.setVisible(false);
            // On the final step the dot panel is also left out of layout, so it takes no space in
            // the control row.
            if (this.isFinalStep()) {
                ((GridData) this.progressPanel.getLayoutData()).exclude = true;
            }
        }

        this.progressPanel.layout();
    }

    /**
     * JFace calls this to build the window body; it hands off to buildContents.
     */
    public Control createContents(Composite parent) {
        return this.buildContents(parent);
    }
}
