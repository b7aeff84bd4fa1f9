/*
 * Defines what a diagram element must supply and, through default methods, how elements add child
 * figures, reach the canvas and measure text. Each add method asks the presenter's FigureFactory
 * for a view parented to getParentRegion, configures it, registers it with addScrollableText and
 * returns it. The display, font and parent composite all come from the ExplainCanvas behind the
 * presenter, so the presenter and its widget must exist before these defaults run. Text metrics
 * use the rendering font, and the character cell is measured only once.
 */
package t3.utils.explain.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

import app.utils.Platform2;
import t3.utils.explain.ExplainStage;
import t3.utils.explain.ExplainTemplate;
import t3.utils.explain.NodeHandle;
import t3.utils.explain.model.DiagramNode;
import t3.utils.explain.model.GridPos;
import t3.utils.explain.model.PlanPresenter;
import t3.utils.explain.model.nodes.CountNode;
import t3.utils.plan.draw.element.LabelView;
import t3.utils.plan.draw.element.ArrowView;
import t3.utils.plan.draw.element.CountView;
import t3.utils.plan.draw.element.DurationView;
import t3.utils.plan.draw.element.StageView;
import t3.utils.plan.draw.element.IOTargetView;
import t3.utils.plan.draw.element.StagesFigure;
import t3.utils.plan.draw.element.IconView;
import t3.utils.plan.draw.element.ResultView;
import app.utils.gui.FontKeys;
import app.utils.gui.FontManager;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeSettings;

public interface PlanView {
    PlanPresenter getPresenter();

    void addScrollableText(DiagramNode node);

    DiagramNode getParentRegion();

    DiagramNode getParentNode();

    int getWidth();

    int getHeight();

    void paint(GC gc);

    /**
     * Lets the figure compute a location relative to this view, then moves the parent region
     * there.
     */
    default void accept(PositionedFigure figure) {
        Point location = figure.locate(this);
        getParentRegion().setPosition(location);
    }

    /**
     * Common path for every arrow: style first, then corner points, then registration.
     */
    default ArrowView addArrow(int lineWidth, Color color, int arrowKind, GridPos... cornerPoints) {
        ArrowView arrow = getFactory().createArrowView(getParentRegion());
        arrow.setStyle(lineWidth, color, arrowKind);
        arrow.setPoints(cornerPoints);
        addScrollableText(arrow);
        return arrow;
    }

    default CountView addCount(long count) {
        CountView countView = getFactory().createCountView(getParentRegion());
        countView.setCount(count);
        addScrollableText(countView);
        return countView;
    }

    default DurationView addDuration(long durationMillis) {
        DurationView duration = getFactory().createDurationView(getParentRegion());
        duration.setDuration(durationMillis);
        addScrollableText(duration);
        return duration;
    }

    default ArrowView addCountArrow(long input, GridPos... cornerPoints) {
        Color arrowColor = Theme.resolveColorFrom("text", Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
        // Arrow kind 2 marks a zero input and 1 any other. The line width is the digit count, e.g.
        // 4 for 1234.
        return addArrow(digitCount(input), arrowColor, input == 0 ? 2 : 1, cornerPoints);
    }

    default IconView addIcon(String iconPath) {
        IconView icon = getFactory().createIconView(getParentRegion());
        icon.setIconPath(iconPath);
        addScrollableText(icon);
        return icon;
    }

    default IOTargetView addIOTarget(ExplainTemplate target, int minWidth, int maxWidth) {
        IOTargetView targetView = getFactory().createIOTargetView(getParentRegion());
        targetView.setOperator(target);
        targetView.addTruncatedName(minWidth, maxWidth);
        addScrollableText(targetView);
        return targetView;
    }

    default LabelView addLabel(String text) {
        LabelView label = getFactory().createLabelView(getParentRegion());
        label.setText(text);
        addScrollableText(label);
        return label;
    }

    /**
     * The stages figure lays itself out from the node handle before it is registered.
     */
    default StagesFigure addStages(NodeHandle node) {
        StagesFigure stages = getFactory().createStagesFigure(getParentRegion());
        stages.layoutStages(node);
        addScrollableText(stages);
        return stages;
    }

    default ResultView addResult(String text) {
        ResultView result = getFactory().createResultView(getParentRegion());
        result.setText(text);
        addScrollableText(result);
        return result;
    }

    default StageView addStage(ExplainStage stage) {
        StageView stageView = getFactory().createStageView(getParentRegion());
        stageView.setDocument(stage);
        addScrollableText(stageView);
        return stageView;
    }

    /**
     * Casts the presenter's factory, so it must be a FigureFactory or this throws
     * ClassCastException.
     */
    default FigureFactory getFactory() {
        return (FigureFactory) getPresenter().getFactory();
    }

    default Composite getParentComposite() {
        return getRootView().getParent();
    }

    default Display getDisplay() {
        return getRootView().getDisplay();
    }

    /**
     * Looked up from FontManager for this display on every call.
     */
    default Font getFont() {
        return FontManager.getFontForDisplay(FontKeys.EXPLAIN_RENDERING_FONT, getDisplay());
    }

    /**
     * Sets the rendering font and the themed text color; on macOS it also turns antialiasing off.
     */
    default void applyStyle(GC gc) {
        gc.setFont(getFont());
        gc.setForeground(Theme.resolveColorFrom("text", getSystemColor(SWT.COLOR_BLACK)));

        if (Platform2.isMac()) {
            gc.setAntialias(SWT.OFF);
        }
    }

    /**
     * The presenter's widget must be an ExplainCanvas, because getParentComposite and getDisplay
     * go through it.
     */
    default ExplainCanvas getRootView() {
        return (ExplainCanvas) getPresenter().getWidget();
    }

    default Color getSystemColor(int color) {
        return getDisplay().getSystemColor(color);
    }

    /**
     * Uses the same background choice as ExplainCanvas: the themed secondary background, or system
     * white.
     */
    default Color getSecondaryBackground() {
        return ThemeSettings.instance.isThemeApplied()
                ? Theme.aliasColor("secondary-background")
                : getSystemColor(SWT.COLOR_WHITE);
    }

    /**
     * Creates a short-lived GC on the parent composite, styles it the same way as painting, and
     * disposes it in finally so the native handle is released even if measuring throws.
     */
    default Point measureText(String strip) {
        GC gc = new GC(getParentComposite());
        try {
            applyStyle(gc);
            return gc.textExtent(strip);
        } finally {
            gc.dispose();
        }
    }

    /**
     * Interface fields are static and final, so this one-slot array is shared by every PlanView;
     * the array lets the default methods fill it lazily.
     */
    Point[] charSizeCache = new Point[]{null};

    /**
     * The letter X is measured on first use, and that size is reused by every view afterwards.
     */
    default Point getCharSize() {
        if (charSizeCache[0] == null) {
            charSizeCache[0] = measureText("X");
        }

        return charSizeCache[0];
    }

    default int getCharWidth() {
        return getCharSize().x;
    }

    default int getCharHeight() {
        return getCharSize().y;
    }

    /**
     * Counts decimal digits from the magnitude: 0 gives 1, 9 gives 1 and 1234 gives 4.
     */
    default int digitCount(long val) {
        return CountNode.magnitudeOf(val) + 1;
    }
}
