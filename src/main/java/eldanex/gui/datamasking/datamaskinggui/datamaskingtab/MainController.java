/*
 * Collects DocumentField-to-value entries into a list of maps, one map per distinct field label.
 * Each map holds every entry whose key carries that label. The accumulator reads the label of a
 * single key from each map, which works because a key only enters a map after its label matched.
 * The finisher returns the list itself.
 */
package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.utils.document.DocumentField;

class MainController implements Collector<Map.Entry<DocumentField, Object>, List<Map<DocumentField, Object>>, List<Map<DocumentField, Object>>>
{
    final ShufflingCache cache;

    MainController( ShufflingCache wx )
    {
        cache = wx;
    }

    @Override
    public Supplier<List<Map<DocumentField, Object>>> supplier()
    {
        return ArrayList::new;
    }

    @Override
    public BiConsumer<List<Map<DocumentField, Object>>, Map.Entry<DocumentField, Object>> accumulator()
    {
        return ( lst, e ) ->
        {
            boolean performed = false;
            // The first entry always starts the first group.
            if( lst.isEmpty() )
            {
                Map<DocumentField, Object> map = new HashMap<>();
                map.put( e.getKey(), e.getValue() );
                lst.add( map );
            }
            else
            {
                for( Map<DocumentField, Object> map : lst )
                {
                    Set<DocumentField> set = map.keySet();
                    if( !set.isEmpty() )
                    {
                        // One key per map is enough, since every key in it shares the same label;
                        // e.g. entries with labels "x", "y", "x" give two maps: {x, x} and {y}.
                        DocumentField oField = set.iterator().next();
                        String oLabel = oField.getLabel();
                        String lbl = e.getKey().getLabel();
                        if( oLabel.equals( lbl ) )
                        {
                            performed = true;
                            // A key already in the map has its value replaced, since this is a
                            // HashMap put.
                            map.put( e.getKey(), e.getValue() );
                            break;
                        }
                    }
                    else
                    {
                        // Maps are only created holding one entry, so an empty map breaks the
                        // grouping invariant.
                        throw new IllegalStateException( "No empty maps allowed" );
                    }
                }

                if( !performed )
                {
                    Map<DocumentField, Object> map = new HashMap<>();
                    map.put( e.getKey(), e.getValue() );
                    lst.add( map );
                }
            }
        };
    }

    @Override
    public BinaryOperator<List<Map<DocumentField, Object>>> combiner()
    {
        // Lists are joined without merging maps of equal label, so left [{x}] and right [{x}] give
        // two separate maps for "x".
        return ( left, right ) -> Stream.concat( left.stream(), right.stream() ).collect( Collectors.toList() );
    }

    @Override
    public Function<List<Map<DocumentField, Object>>, List<Map<DocumentField, Object>>> finisher()
    {
        return e -> e;
    }

    @Override
    public Set<Characteristics> characteristics()
    {
        // UNORDERED declares that the order of the resulting list need not follow the order of the
        // stream.
        return EnumSet.of( Characteristics.UNORDERED );
    }
}
