package app.ui.panel;

import static t3.utils.widgets.SwtUtils.scaleX;
import static t3.utils.widgets.SwtUtils.scaleY;

import javafx.beans.Observable;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.paint.Color;
import javafx.scene.shape.ArcTo;
import javafx.scene.shape.ClosePath;
import javafx.scene.shape.HLineTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.MoveTo;
import javafx.scene.shape.Path;

/**
 * A button bearing an arrow-like shape. A button with the "first" style class
 * has a rounded start while all other buttons have a notched start.
 */
class ArrowButton extends Button
{

    /**
     * The CSS style class representing the first button in a chain.
     */
    private static final String FIRST_STYLE_CLASS = "first";

    /**
     * The property holding whether this is the first button in a chain.
     */
    private final ObjectProperty<Boolean> firstProperty  = new SimpleObjectProperty<>(this, FIRST_STYLE_CLASS);

    /**
     * The scaled depth of the arrow head and of the notch.
     */
    private final double     arrowDepth    = scaleX(5);
    /**
     * The height of the {@link ArrowButton}.
     */
    private final double     arrowHeight   = scaleY(20);

    /**
     * Creates a button with the given title
     *
     * @param title the text to display on the button
     */
    public ArrowButton(final String title)
    {
        // The two-argument constructor already draws the shape; mnemonic parsing is turned off so
        // underscores in titles are shown as text.
        this(title, null);
        setMnemonicParsing(false);
    }

    /**
     * Creates the button
     *
     * @param title   the text to display on the button
     * @param graphic the graphic node to display
    */
    public ArrowButton(final String title, final Node graphic)
    {
        super(title, graphic);
        this.firstProperty.set(false);
        // Adding or removing the "first" style class rebuilds the shape between a rounded and a
        // notched start.
        getStyleClass().addListener((Observable o) -> updateShape());
        updateShape();
    }


    /**
     * Rebuilds the shape of the button.
     */
    private void updateShape()
    {
        setShape(buildArrowPath());
    }

    /**
     * @return the scaled depth of the arrow head and of the notch.
     */
    public double getArrowDepth()
    {
        return this.arrowDepth;
    }

    /**
     * Builds the shape of the button.
     * @return the shape of this button.
     */
    private Path buildArrowPath()
    {
        final Path path = new Path();
        final MoveTo origin = new MoveTo(0, 0);
        path.getElements().add(origin);
        final HLineTo horizontalLine = new HLineTo();
        // Bound to the width so the arrow tip stays on the right edge when the button resizes.
        horizontalLine.xProperty().bind(widthProperty().subtract(this.arrowDepth));
        path.getElements().add(horizontalLine);

        final LineTo headLine = new LineTo();
        headLine.xProperty().bind(horizontalLine.xProperty().add(this.arrowDepth));
        // The tip sits at half height, e.g. 10 when the height is 20 unscaled.
        headLine.setY(this.arrowHeight / 2);
        path.getElements().add(headLine);

        final LineTo headRetreat = new LineTo();
        headRetreat.xProperty().bind(horizontalLine.xProperty());
        headRetreat.setY(this.arrowHeight);
        path.getElements().add(headRetreat);

        final HLineTo baseLine = new HLineTo(0);
        path.getElements().add(baseLine);

        // Without the "first" class, a notch goes in to arrowDepth at mid height; with it, an arc
        // returns to the origin.
        if (!getStyleClass().contains(FIRST_STYLE_CLASS))
        {
            final LineTo baseRetreat = new LineTo(this.arrowDepth, this.arrowHeight / 2);
            path.getElements().add(baseRetreat);
        }
        else
        {
            final ArcTo rightArc = new ArcTo();
            rightArc.setSweepFlag(true);
            rightArc.setX(0);
            rightArc.setY(0);
            // The arc ends at the origin, closing the left side with a rounded curve.
            rightArc.setRadiusX(scaleX(15));
            rightArc.setRadiusY(scaleY(15));
            path.getElements().add(rightArc);
        }

        path.getElements().add(new ClosePath());
        path.setFill(Color.BLACK);

        return path;
    }
}
