/*
 * Breadcrumb model for the schema explorer. setNode turns a node's ancestry into ItemInfo entries
 * with tooltip texts and notifies listeners through onChange, and addItem records the selected
 * entry and notifies them through onSelect. The ancestry is cached so that moving up to an
 * ancestor keeps the deeper trail available.
 */
package app.ui.panel;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Consumer;

import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.utils.docsview.TreeTypeIconSource;

/**
 * When the selection changes, regenerates all of the view models.
 */
class SelectionModel implements ExplorerNode {

    /** The parent panel. */
    final SchemaExplorerPanel owner;

    /** The selection listeners. */
    private final Set<ExplorerListener> listeners;

    /** The list of items for this view model. */
    private List<ItemInfo> children;

    /** The selected item. */
    private ItemInfo selected;

    /** The current value of the ancestry. */
    private final List<DataNode> cachedItems;

    /**
     * Initializes a new instance of the <code>SelectionModel</code> class.
     */
    SelectionModel( final SchemaExplorerPanel owner ) {

        this.owner = owner;

        // A HashSet ignores a listener added twice, and the order in which listeners are notified
        // is not defined.
        listeners = new HashSet< >();
        // The list stays empty until the first setNode call.
        children = Collections.emptyList();
        cachedItems = new ArrayList< >();

    }// of method 

    @Override
    public List<ItemInfo> getChildren() {

        return Collections.unmodifiableList( children );

    }

    @Override
    public int getLimit() {

        // SelectionPathBar turns this into at most 10 visible buttons.
        return 10;

    }

    @Override
    public Optional<ItemInfo> getParent() {

        // This is empty until an item has been selected.
        return Optional.ofNullable( selected );

    }

    @Override
    public void addItem( final ItemInfo item ) {

        // The check compares identity. Selecting the item that is already selected fires nothing,
        // so repeated focus events from the bar do not send repeated onSelect calls.
        if ( item == selected ) {

            return;

        }

        this.selected = item;
        notifyListeners( ExplorerListener::onSelect );

    }

    /**
     * Notifies all of the listeners.
     * 
     * @param listen
     *            The consumer to apply to all of the listeners.
     */
    private void notifyListeners( final Consumer<ExplorerListener> listen ) {

        listeners.forEach( listen );

    }

    @Override
    public void addListener( final ExplorerListener listener ) {

        listeners.add( listener );

    }

    /**
     * Shows the given node: rebuilds the list of items from its ancestry.
     * 
     * @param selected
     *            The selected item.
     */
    public void setNode( final DataNode selected ) {

        // A percent format with exactly two decimals, so 0.4 is shown as "40.00%" in an English
        // locale.
        final NumberFormat pctFormat = NumberFormat.getPercentInstance();
        final List<ItemInfo> items = new ArrayList< >();

        pctFormat.setMinimumFractionDigits( 2 );
        pctFormat.setMaximumFractionDigits( 2 );

        // The cache can be longer than the ancestry, which is why the loop runs over the cache.
        updateCache( selected.getAncestry() );

        for ( int i = 0; i < cachedItems.size(); i++ ) {

            ItemInfo item;
            final DataNode child = cachedItems.get( i );

            if ( child instanceof ExampleValue ) {

                final ExampleValue value = ( ExampleValue )cachedItems.get( i );

                item = new ItemInfo( SchemaExplorerPanel.truncate( value.getName() ) );

                String desc;

                if ( value.isRoot() ) {

                    desc = "This is the root document.";

                } else {

                    desc = "Path: '" + SchemaExplorerPanel.truncate( value.getPath() ) + "'\n";

                    // The in-parent probability is only added when the stats ancestor is not the
                    // root, since for a top-level field it would repeat the document-level figure.
                    if ( !value.findStatsAncestor().isRoot() ) {

                        desc += "Probability inside parent '"
                                + SchemaExplorerPanel.truncate( value.findStatsAncestor().getName() )
                                + "':" + pctFormat.format( value.getParentRatio() ) + "\n";

                    }

                    desc += "Global Probability: " + pctFormat.format( value.getWeight() ) + "\n";

                }

                item.setDescription( desc );

            } else if ( child instanceof FieldNode ) {

                final FieldNode leaf = ( FieldNode )child;
                final ExampleValue value = leaf.getNearestContainer();

                // Type nodes whose nearest container is the root get no entry at all.
                if ( value.isRoot() ) {

                    continue;

                }

                item = new ItemInfo();

                TreeTypeIconSource.getInstance().getFxIcon( leaf.getType() )
                        .ifPresent( image -> item.setImage( (javafx.scene.image.Image) image ) );

                // The global probability of a type is the type's ratio times its container's
                // weight; for example 0.5 × 0.8 is shown as "40.00%".
                item.setDescription( "Path: '" + SchemaExplorerPanel.truncate( value.getPath() ) + "' ("
                        + leaf.getTypeName() + ")"
                        + "\n" + "Probability for '" + SchemaExplorerPanel.truncate( value.getName() )
                        + "' being of type '"
                        + leaf.getTypeName() + "': " + pctFormat.format( leaf.getRatio() )
                        + "\n"
                        + "Global Probability: "
                        + pctFormat.format( leaf.getRatio() * value.getWeight() ) );

            } else {

                // Nodes that are neither values nor type nodes are left out of the list.
                continue;

            }

            // The parameter hides the field here, so the field is set to the new item built for
            // the node passed in.
            if ( child == selected ) {

                this.selected = item;

            }// of if 

            item.setData( child );
            items.add( item );

        }// of for

        this.children = Collections.unmodifiableList( items );

        notifyListeners( ExplorerListener::onChange );

    }

    /**
     * Updates the cache of ancestor data nodes.
     */
    private void updateCache( final List<DataNode> ancestry ) {

        // If the new ancestry is a prefix of the cached trail, the longer trail is kept. For
        // example, with [A,B,C] cached, [A,B] keeps [A,B,C], while [A,X] clears the cache, which
        // is then replaced with [A,X].
        if ( cachedItems.size() > ancestry.size() ) {

            for ( int i = 0; i < ancestry.size(); i++ ) {

                if ( ancestry.get( i ) != cachedItems.get( i ) ) {

                    cachedItems.clear();
                    break;

                }

            }

        }

        // This also covers equal lengths and a cache that was just cleared, so in those cases the
        // cache becomes the new ancestry exactly.
        if ( cachedItems.size() <= ancestry.size() ) {

            cachedItems.clear();
            cachedItems.addAll( ancestry );

        }

    }

}
