/*
 * Shows the model's items as a breadcrumb row of ArrowButtons in a JavaFX HBox embedded in this
 * SWT composite through an FXCanvas. refresh rebuilds every button from model.getChildren,
 * replaces the middle with a disabled "..." button when there are too many items, and colours and
 * focuses the button of the model's selected item. Clicking or focusing a button sends its item
 * back through model.addItem. Changes in button height resize the canvas and lay out the parent
 * again.
 */
package app.ui.panel;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.CornerRadii;
import javafx.scene.layout.HBox;

import org.apache.commons.math3.exception.NullArgumentException;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

import t3.utils.gui.popup.ChartBuilder;
import t3.utils.gui.popup.TooltipManager;
import javafx.embed.swt.FXCanvas;
import t3.utils.widgets.GridLayoutBuilder;
import t3.utils.widgets.LayoutDataBuilder;
import t3.utils.widgets.SwtUtils;

/**
 * Displays the model's items as a row of buttons.
 */
public class SelectionPathBar extends Composite {

    /** The model. */
    private ExplorerNode model;

    /** The maximum number of elements to be visible at any time. */
    private int maxVisible;

    /** The container node. */
    private HBox row = new HBox();

    /** The embedded host. */
    private FXCanvas fxHost;

    /**
     * Initializes a new instance of the <code>SelectionPathBar</code> class.
     * 
     * @param container
     *            The container widget.
     * @param initStyle
     *            The initial style.
     * @param model
     *            The model backing the control.
     */
    public SelectionPathBar( final Composite container,
                        final int initStyle,
                        final ExplorerNode model ) {

        super( container, initStyle );

        setLayout( GridLayoutBuilder
                .withPlatformSpacing()
                .build() );

        // The check runs after the super constructor, so the composite already exists when the
        // exception is thrown.
        if ( model == null ) {

            throw new NullArgumentException();

        }

        this.model = model;
        // Rounds the model limit down to an even number of at least 2: 10 stays 10, 7 becomes 6,
        // and 1 becomes 2, so mid can split the visible items evenly.
        this.maxVisible = Math.max( 2, ( model.getLimit() / 2 ) * 2 );

        model.addListener( new RefreshListener( this ) );

        final Color color = getShell().getBackground();

        // SWT colour parts from 0 to 255 are scaled to JavaFX's 0.0 to 1.0, giving an opaque fill
        // in the shell's background colour.
        row.setBackground( new Background(
                new BackgroundFill( new javafx.scene.paint.Color(
                        color.getRed() / 255.0,
                        color.getGreen() / 255.0,
                        color.getBlue() / 255.0,
                        1.0 ),
                        CornerRadii.EMPTY, Insets.EMPTY ) ) );

        fxHost = new FXCanvas( this, initStyle );

        final Scene scene = new Scene( row );

        fxHost.setScene( scene );

        // The canvas grabs extra width only, and its height is set by the button height listener
        // in refresh.
        fxHost.setLayoutData( LayoutDataBuilder
                .createDefault()
                .grab( true, false )
                .build() );

        layout();

    }// of constructor

    /**
     * Rebuilds the breadcrumb buttons from the model (called on each selection or change).
     */
    public final void refresh() {

        // Focus is only requested after the new buttons are in the row, because a button that is
        // not yet in the scene cannot take focus.
        Runnable onRebuild = null;
        final List<ItemInfo> required = Lists.newArrayList( model.getChildren() );
        final List<Node> newButtons = new ArrayList< >();

        final int mid = maxVisible / 2;
        boolean needsEllipses = false;

        // Drop items from the middle and mark the gap with a disabled ellipsis button.
        while ( required.size() > maxVisible ) {

            needsEllipses = true;
            // Removing index mid again and again takes items from the centre: 13 items with
            // maxVisible 10 keep items 0–4 and 8–12, and the "..." placeholder then makes 11
            // buttons.
            required.remove( mid );

        }

        if ( needsEllipses ) {

            // The null placeholder marks where the disabled "..." button goes.
            required.add( mid, null );

        }

        for ( int i = 0; i < required.size(); i++ ) {

            final ItemInfo item = required.get( i );

            ArrowButton button;

            String color = "#ffffff";

            if ( item == null ) {

                button = new ArrowButton( "..." );
                button.setDisable( true );

            } else {

                if ( i == 0 ) {

                    // The first button always has an empty label and the "first" style class, but
                    // it can still be highlighted as the selected item.
                    button = new ArrowButton( "" );
                    button.getStyleClass().add( "first" );

                } else {

                    button = new ArrowButton( item.getName().orElse( "" ) );
                    color = "CCCCCC";

                }

                if ( model.getParent().isPresent()
                        && item == model.getParent().get() ) {

                    // The first palette colour with "CC" appended marks the selected item.
                    color = ChartBuilder.PALETTE.get( 0 ) + "CC";

                    onRebuild = () -> button.requestFocus();

                }

                item.getImage()
                        .ifPresent( image -> {

                            final ImageView view = new ImageView( image );

                            // The 16×16 icon size is scaled with SwtUtils so it follows the
                            // display scaling.
                            view.setFitWidth( SwtUtils.scaleX( 16 ) );
                            view.setFitHeight( SwtUtils.scaleY( 16 ) );

                            button.setGraphic( view );

                        } );

                item.getDescription()
                        .ifPresent( desc -> {

                            button.addEventHandler(
                                    MouseEvent.MOUSE_ENTERED,
                                    ev -> {

                                        final Bounds bounds = button.getLayoutBounds();

                                        // The tooltip is anchored in screen coordinates 5 pixels
                                        // below the middle of the button's bottom edge.
                                        final Point2D point = button
                                                .localToScreen( new Point2D(
                                                        bounds.getMinX() + ( bounds.getWidth() / 2.0 ),
                                                        bounds.getMaxY() + 5 ) );

                                        TooltipManager.getInstance()
                                                .show( button, desc, point.getX(), point.getY() );

                                    } );

                        } );

                button.setStyle( "-fx-base: " + color + ";" );

                // Clicking and gaining focus both select the item. Because addItem ignores an item
                // that is already selected, the focus requested on the selected button after the
                // rebuild does not fire onSelect again.
                button.setOnAction( ev -> model.addItem( item ) );

                button.focusedProperty().addListener( observable -> {

                    if ( button.isFocused() ) {

                        model.addItem( item );

                    }

                } );

            }

            newButtons.add( button );

            // Every button, including "...", watches its height. When it no longer matches the
            // composite's height, the canvas is resized and the whole parent tree is laid out
            // again, including nested children.
            button.heightProperty().addListener( ( InvalidationListener )observable -> {

                final int height = ( int )button.getHeight();

                if ( getSize().y != height ) {

                    fxHost.setSize( -1, height );
                    getParent().layout( true, true );

                }

            } );

        }

        // setAll replaces all old buttons, and their handlers go with them.
        row.getChildren().setAll( newButtons );

        if ( onRebuild != null ) {

            onRebuild.run();

        }

    }
    
}// of class SelectionPathBar
