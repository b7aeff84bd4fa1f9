/*
 * Builds a two-column information table about one node of a schema analysis by calling the
 * abstract addRow once per row, so a subclass decides how rows are shown. describeField covers a
 * field or the document root, describeType covers one type of a field, and describeArrayElements
 * covers the summary of an array's elements. Each of them ends with addTypeHints and
 * describeArrayStats, and describeArrayStats hands the node to a StatisticsVisitor that is given
 * this instance. Rows appear in call order, and each describe method returns this so calls can be
 * chained.
 */
package app.ui.panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.chart.data.AnalysisResult;
import app.chart.data.ArrayNode;
import app.chart.data.DataNode;
import app.chart.data.ExampleValue;
import app.chart.data.FieldNode;
import app.chart.data.ObjectNode;
import app.stats.Histogram;
import app.chart.view.TypeDistributionView;
import app.utils.TextUtils2;
import t3.utils.gui.popup.ColoredEntry;

abstract public class InfoSectionBase {

    public static final String LATEST_DATE_DESCRIPTION = "The latest date value stored.";

    public static final String EARLIEST_DATE_DESCRIPTION = "The earliest date value stored.";

    /**
     * In these templates "%1s" and "%2s" are widths of one and two, not argument indexes, so
     * arguments always fill the placeholders left to right.
     */
    private static String FIELD_VALUE_INSTANCES_DESCRIPTION = "This represents the instances where \"%1s\" is %2s.";

    private static String ARRAY_ELEMENT_SUMMARY_DESCRIPTION = "This is a summary of all elements of type %1s found in array \"%2s\" across all documents.";

    private static String TOTAL_DOCUMENTS_COLLECTION_DESCRIPTION = "The total number of documents in this collection.";

    private static String TOTAL_DOCUMENTS_VIEW_DESCRIPTION = "The total number of documents in this view.";

    private static String MATCHING_DOCUMENTS_COLLECTION_DESCRIPTION = "The number of matching documents analyzed in this collection.";

    private static String MATCHING_DOCUMENTS_VIEW_DESCRIPTION = "The number of matching documents analyzed in this view.";

    private static String FIELD_NAME_DESCRIPTION = "The name of the field.";

    private static String FIELD_PATH_DESCRIPTION = "The complete path name of the field.";

    private static String FIELD_OCCURRENCES_DESCRIPTION = "The total number of times the %s \"%s\" was found across all documents.";

    private static String FIELD_TYPE_OCCURRENCES_DESCRIPTION = "The total number of times the %s \"%s\" was found to have field type %s across all documents.";

    private static String ELEMENT_TYPE_OCCURRENCES_DESCRIPTION = "The total number of elements of \"%1s\" that were found with type %2s across all documents.";

    private static String GLOBAL_FIELD_PROBABILITY_DESCRIPTION = "The global (path) probability of this field.";

    private static String GLOBAL_FIELD_TYPE_PROBABILITY_DESCRIPTION = "The global (path) probability of this field type.";

    private static String GLOBAL_ELEMENT_TYPE_PROBABILITY_DESCRIPTION = "The global (path) probability of this array element type.";

    private static String IN_DOCUMENT_PROBABILITY_DESCRIPTION = "This represents the probability that a document contains this field \"%1s\".";

    /**
     * These three-placeholder templates name the parent path twice, which is why their callers
     * pass the ancestor path as both the first and the third argument.
     */
    private static String IN_SUBDOCUMENT_PROBABILITY_DESCRIPTION = "This represents the probability with which the sub-document \"%s\" contains a field \"%s\".\n\nNote: This is subtly different from the Member-of-Parent Probability, which considers the member probability across all found instances (i.e. not just Object instances) of the parent field \"%s\".";

    private static String IN_OBJECT_ELEMENT_PROBABILITY_DESCRIPTION = "This represents the probability with which an Object element of \"%s\" contains a field \"%s\".\n\nNote: This is subtly different from the Member-of-Element Probability, which considers the member probability across all found elements (i.e. not just Object elements) of the array \"%s\".";

    private static String IN_ARRAY_PROBABILITY_DESCRIPTION = "This represents the probability with which the array \"%s\" contains an element \"%s\".\n\nNote: This is subtly different from the Element-of-Parent probability, which considers the member probability across all found instances (i.e. not just Array instances) of the parent field \"%s\".";

    private static String MEMBER_OF_PARENT_PROBABILITY_DESCRIPTION = "This represents the probability that the parent field \"%s\" contains a field \"%s\".\n\nNote: This is subtly different from the In-Subdocument Probability, which only considers the member probability across Object instances of the parent field \"%s\".";

    private static String MEMBER_OF_ELEMENT_PROBABILITY_DESCRIPTION = "This represents the probability that an element of \"%s\" contains a field \"%s\".\n\nNote: This is subtly different from the In-Object-Element Probability, which only considers the element probability across Object elements of the array \"%s\".";

    private static String ELEMENT_OF_PARENT_PROBABILITY_DESCRIPTION = "This represents the probability that the parent field \"%s\" contains an element \"%s\".\n\nNote: This is subtly different from the In-Array Probability, which only considers the member probability across Array instances of the parent field \"%s\".";

    private static String FIELD_TYPES_DESCRIPTION = "The different field types the %s \"%s\" was found to have across documents.";

    private static String FIELD_TYPE_LABEL = "Field type :";

    private static String ARRAY_ELEMENT_TYPE_LABEL = "Array element type :";

    private static String FIELD_TYPE_PROBABILITY_DESCRIPTION = "The probability with which the field \"%s\" was found to have type %s, across all documents.";

    private static String ELEMENT_TYPE_PROBABILITY_DESCRIPTION = "The probability with which an element of array \"%1s\" is found to be of type %2s.";

    private static String AVERAGE_ELEMENTS_DESCRIPTION = "The average number of elements contained in Array %s of \"%s\".";

    private static String TOTAL_ELEMENTS_DESCRIPTION = "The total number of elements found across all Array %s of \"%s\".";

    private static String ELEMENT_TYPES_DESCRIPTION = "The various element types found across all Array %s of \"%s\".";

    private static String CONTAINING_DOCUMENTS_DESCRIPTION = "The number of documents that contain \"%s\".";

    private static String CONTAINING_DOCUMENTS_TYPE_DESCRIPTION = "The number of documents that contain \"%s\" with type %s.";

    private static String ELEMENT_CONTAINING_DOCUMENTS_DESCRIPTION = "The number of documents that contain elements of \"%s\" with type %s.";

    private static String MINIMUM_VALUE_DESCRIPTION = "The minimum value found in all %s instances of this field.";

    private static String MAXIMUM_VALUE_DESCRIPTION = "The maximum value found in all %s instances of this field.";

    private static String AVERAGE_VALUE_DESCRIPTION = "The average value found in all %s instances of this field.";

    private static String ZERO_VALUE_COUNT_DESCRIPTION = "The number of times %s instances of this field were 0 across all documents.";


    private static String EMPTY_STRING_COUNT_DESCRIPTION = "The number of String instances of this field that are empty.";

    static String WHITESPACE_STRING_COUNT_DESCRIPTION = "The number of String instances of this field that contain only white-space.";

    static String BOOL_TRUE_COUNT_DESCRIPTION = "The number of Bool instances of this field that are true.";

    static String BOOL_FALSE_COUNT_DESCRIPTION = "The number of Bool instances of this field that are false.";

    /**
     * A subclass receives the row label, the value shown and a help text; addTypeHints passes a
     * null label for continuation rows and a null description for hint rows, so implementations
     * must accept both.
     */
    protected abstract void addRow( final String id,
                                    final String value,
                                    final String description );

    /**
     * Adds summary rows for a field or for the root, then type hints, then the statistics of the
     * field's type when it has exactly one. The root is checked first because it has no path or
     * parent probability.
     */
    public InfoSectionBase describeField( final ExampleValue value,
                                          final AnalysisResult root ) {

        // For the root, the value count is reported as the number of documents analyzed, and both
        // row texts switch between "view" and "collection" according to the source.
        if ( value.isRoot() ) {

            addRow( "Number of Matching Documents Analyzed",
                    String.valueOf( value.getCount() ),
                    root.getSource().isView() ? MATCHING_DOCUMENTS_VIEW_DESCRIPTION
                            : MATCHING_DOCUMENTS_COLLECTION_DESCRIPTION );

            // A negative getElapsedTime is shown as "unknown" rather than printed as a number.
            addRow( "Total Number of Documents in "
                    + ( root.getSource().isView() ? "View" : "Collection" ),
                    root.getElapsedTime() < 0 ? "unknown"
                            : String.valueOf( root.getElapsedTime() ),
                    root.getSource().isView() ? TOTAL_DOCUMENTS_VIEW_DESCRIPTION
                            : TOTAL_DOCUMENTS_COLLECTION_DESCRIPTION );

        } else {

            // The path is truncated once and reused in the rows and in every description that
            // names it.
            final String path = SchemaExplorerPanel.truncate( value.getPath() );

            addRow( "Path Name", path, FIELD_PATH_DESCRIPTION );

            // "element" or "field" is only used to choose the wording of the occurrence
            // description.
            final String type = value.isArrayElement() ? "element" : "field";

            addRow( "Total Occurrences", String.valueOf( value.getCount() ),
                    String.format( FIELD_OCCURRENCES_DESCRIPTION, type, path ) );
            
            addRow( "Total Containing Documents", String.valueOf( value.getRevision() ),
                    String.format( CONTAINING_DOCUMENTS_DESCRIPTION, path ) );

            addRow( "Global Probability", formatPercent( value.getWeight() ),
                    GLOBAL_FIELD_PROBABILITY_DESCRIPTION );

            // The stats ancestor decides which pair of probability rows follows: none or the root
            // gives a single in-document row, an array-elements summary gives the object-element
            // pair, an array element gives the in-array pair, and anything else gives the
            // sub-document pair.
            final ExampleValue ancestor = value.findStatsAncestor();

            if ( ancestor == null || ancestor.isRoot() ) {

                // A top-level field has only one meaningful parent, the document, so only
                // getParentRatio is shown here and getNestedRatio is not.
                addRow( "In-Document Probability", formatPercent( value.getParentRatio() ),
                        String.format( IN_DOCUMENT_PROBABILITY_DESCRIPTION,
                                SchemaExplorerPanel.truncate( value.getName() ) ) );

            } else if ( ancestor.isArrayElementsSummary() ) {

                // Both rows in this branch show the ratio relative to the elements summary:
                // getParentRatio for Object elements only and getNestedRatio for all elements.
                final String ancestorPath = SchemaExplorerPanel.truncate( ancestor.getPath() );

                addRow( "In-Object-Element Probability", formatPercent( value.getParentRatio() ),
                        String.format( IN_OBJECT_ELEMENT_PROBABILITY_DESCRIPTION,
                                ancestorPath, SchemaExplorerPanel.truncate( value.getName() ), ancestorPath ) );

                addRow( "Member-of-Element Probability", formatPercent( value.getNestedRatio() ),
                        String.format( MEMBER_OF_ELEMENT_PROBABILITY_DESCRIPTION,
                                ancestorPath, SchemaExplorerPanel.truncate( value.getName() ), ancestorPath ) );

            } else if ( value.isArrayElement() ) {

                final String ancestorPath = SchemaExplorerPanel.truncate( ancestor.getPath() );

                // Array elements are named by getSegment instead of getName in both descriptions.
                addRow( "In-Array Probability", formatPercent( value.getParentRatio() ),
                        String.format( IN_ARRAY_PROBABILITY_DESCRIPTION,
                                ancestorPath, SchemaExplorerPanel.truncate( value.getSegment() ), ancestorPath ) );

                addRow( "Element-of-Parent Probability", formatPercent( value.getNestedRatio() ),
                        String.format( ELEMENT_OF_PARENT_PROBABILITY_DESCRIPTION,
                                ancestorPath, SchemaExplorerPanel.truncate( value.getSegment() ), ancestorPath ) );

            } else {

                final String ancestorPath = ancestor.getPath();

                addRow( "In-Subdocument Probability", formatPercent( value.getParentRatio() ),
                        String.format( IN_SUBDOCUMENT_PROBABILITY_DESCRIPTION,
                                ancestorPath, SchemaExplorerPanel.truncate( value.getName() ), ancestorPath ) );

                addRow( "Member-of-Parent Probability", formatPercent( value.getNestedRatio() ),
                        String.format( MEMBER_OF_PARENT_PROBABILITY_DESCRIPTION,
                                ancestorPath, SchemaExplorerPanel.truncate( value.getName() ), ancestorPath ) );

            }



        }

        // Type hints are added for every node, including the root, after the identifying rows.
        addTypeHints( value );

        // Statistics are only added inline when the value was found with exactly one type; with
        // zero or several types no per-type statistics rows are added here.
        if ( value.getChildren().size() == 1 ) {

            final FieldNode array = value.getChildren().stream().findFirst().get();

            describeArrayStats( array, SchemaExplorerPanel.truncate( value.getPath() ) );

        }

        return this;

    }

    /**
     * Describes the summary of all elements of one type in an array, using the field for the
     * counts and probabilities and the value for the path and name.
     */
    public InfoSectionBase describeArrayElements( final FieldNode field,
                                                  final ExampleValue value ) {

        final String path = SchemaExplorerPanel.truncate( value.getPath() );
        final String name = SchemaExplorerPanel.truncate( value.getName() );

        addRow( "Type", "Summary of array elements",
                String.format( ARRAY_ELEMENT_SUMMARY_DESCRIPTION,
                        field.getTypeName(), path ) );

        addRow( "Name", name, FIELD_NAME_DESCRIPTION );
        addRow( "Path Name", path, FIELD_PATH_DESCRIPTION );

        // The description is the label joined directly to the type name, so a type named Int32
        // gives "Array element type :Int32".
        addRow( "Array Element Type", field.getTypeName(),
                ARRAY_ELEMENT_TYPE_LABEL + field.getTypeName() );

        addRow( "Total Occurrences", String.valueOf( field.getCount() ),
                String.format( ELEMENT_TYPE_OCCURRENCES_DESCRIPTION, path, field.getTypeName() ) );
        
        addRow( "Total Containing Documents", String.valueOf( field.getRevision() ),
                String.format( ELEMENT_CONTAINING_DOCUMENTS_DESCRIPTION, path, field.getTypeName() ) );
        
        addRow( "Global Probability", formatPercent( field.getWeight() ),
                GLOBAL_ELEMENT_TYPE_PROBABILITY_DESCRIPTION );

        // getRatio is the share of this element type among the array's elements, while the global
        // probability row above uses getWeight.
        addRow( "Element Type Probability", formatPercent( field.getRatio() ),
                String.format( ELEMENT_TYPE_PROBABILITY_DESCRIPTION, path,
                        field.getTypeName() ) );

        addTypeHints( field );
        describeArrayStats( field, path );

        return this;

    }

    /**
     * Describes a single type of a field: the first row's wording is chosen by the node class, and
     * the rest mirrors describeArrayElements.
     */
    public InfoSectionBase describeType( final FieldNode field,
                                         final ExampleValue value ) {

        final String path = SchemaExplorerPanel.truncate( value.getPath() );
        final String name = SchemaExplorerPanel.truncate( value.getName() );

        final String typeInstance;
        final String typeDesc;

        // ObjectNode and ArrayNode are checked before the generic case so that sub-documents and
        // arrays are named as such instead of by their type name.
        if ( field instanceof ObjectNode ) {

            typeInstance = String.format( FIELD_VALUE_INSTANCES_DESCRIPTION,
                    path, "a sub-document" );

            typeDesc = "Sub-document instance";

        } else if ( field instanceof ArrayNode ) {

            typeInstance = String.format( FIELD_VALUE_INSTANCES_DESCRIPTION,
                    path, "an array" );

            typeDesc = "Array instance";

        } else {

            typeInstance = String.format( FIELD_VALUE_INSTANCES_DESCRIPTION,
                    path, "of type " + field.getTypeName() );

            typeDesc = field.getTypeName() + " instance";

        }

        addRow( "Type", typeDesc, typeInstance );
        addRow( "Name", name, FIELD_NAME_DESCRIPTION );
        addRow( "Path Name", path, FIELD_PATH_DESCRIPTION );

        addRow( "Field Type", field.getTypeName(),
                FIELD_TYPE_LABEL + field.getTypeName() );

        // "element" or "field" is chosen from the value, not from the field, because the type node
        // does not say whether it sits in an array.
        addRow( "Total Occurrences", String.valueOf( field.getCount() ),
                String.format( FIELD_TYPE_OCCURRENCES_DESCRIPTION,
                        value.isArrayElement() ? "element" : "field", path, field.getTypeName() ) );

        addRow( "Total Containing Documents", String.valueOf( field.getRevision() ),
                String.format( CONTAINING_DOCUMENTS_TYPE_DESCRIPTION, path, field.getTypeName() ) );

        addRow( "Global Probability", formatPercent( field.getWeight() ),
                GLOBAL_FIELD_TYPE_PROBABILITY_DESCRIPTION );

        addRow( "Type Probability", formatPercent( field.getRatio() ),
                String.format( FIELD_TYPE_PROBABILITY_DESCRIPTION, path,
                        field.getTypeName() ) );

        addTypeHints( field );
        describeArrayStats( field, path );

        return this;

    }

    /**
     * Array nodes first get rows for the average and total element counts; every node, array or
     * not, is then passed to a StatisticsVisitor that can add more rows through this instance.
     */
    public InfoSectionBase describeArrayStats( final FieldNode field,
                                               final String path ) {

        if ( field instanceof ArrayNode ) {

            final ArrayNode array = ( ArrayNode )field;
            // "elements" is used when the array sits inside an array summary and "instances"
            // otherwise, and only the descriptions change.
            final String allOrFirst = array.isInArraySummary() ? "elements" : "instances";

            // "%1.2f" always prints two decimals, so an average of 2.5 is shown as "2.50".
            addRow( "Average Number of Elements",
                    String.format( "%1.2f", array.getElementsPerArray() ),
                    String.format( AVERAGE_ELEMENTS_DESCRIPTION, allOrFirst,
                            path ) );

            addRow( "Total Elements", String.valueOf( array.getTotalElements() ),
                    String.format( TOTAL_ELEMENTS_DESCRIPTION, allOrFirst,
                            path ) );


        }

        final StatisticsVisitor visitor = new StatisticsVisitor( this, field );
        // The visitor is built with this instance and the field, so any rows it adds follow the
        // rows already written.
        field.propagate( visitor );

        return this;

    }


    /**
     * Turns a ratio into a percentage with one decimal; for example 0.4567 becomes 45.67 and is
     * shown as "45.7%".
     */
    private static String formatPercent( final double ratio ) {

        return String.format( "%1.1f%%", ( ratio * 100 ) );

    }

    /**
     * Adds four rows labelled with the histogram's value label, each described using the field's
     * type name.
     */
    public InfoSectionBase describeNumericStats( final FieldNode field,
                                                 final Histogram stats ) {

        addRow( "Minimum " + stats.getValueLabel(),
                String.valueOf( stats.getMean() ),
                String.format( MINIMUM_VALUE_DESCRIPTION, field.getTypeName() ) );

        addRow( "Maximum " + stats.getValueLabel(),
                String.valueOf( stats.getMedian() ),
                String.format( MAXIMUM_VALUE_DESCRIPTION, field.getTypeName() ) );

        addRow( "Average " + stats.getValueLabel(),
                String.valueOf( stats.getStdDev() ),
                String.format( AVERAGE_VALUE_DESCRIPTION, field.getTypeName() ) );

        addRow( stats.getValueLabel() + " is 0", String.valueOf( stats.getMinimum() ),
                String.format( ZERO_VALUE_COUNT_DESCRIPTION, field.getTypeName() ) );

        return this;

    }



    /**
     * Adds an optional heading row and then one row per entry of the type distribution; with no
     * entries nothing at all is added, not even the heading.
     */
    private void addTypeHints( final DataNode field ) {

        final List<ColoredEntry> entries = new ArrayList< >();
        // The description is computed before the distribution, but it is only used when at least
        // one entry exists.
        final Optional<String> description = TypeDistributionView.describeNodeType( field );

        TypeDistributionView.fillTypeDistribution( field, entries );

        if ( entries.isEmpty() ) {

            return;

        }

        if ( description.isPresent() ) {

            // The heading is placed in the label column with an empty value.
            addRow( description.get(), "", null );

        }




        // Entry weights are formatted with TextUtils2.formatPercent, not with this class's
        // formatPercent, so the two number styles can differ.
        for ( final ColoredEntry entry : entries ) {

            if ( entry.getKey() == "Not set" ) {

                addRow( null, "This field does not occur with "
                        + TextUtils2.formatPercent( entry.getWeight().doubleValue() )
                        + " probability.", null );

            } else {

                addRow( null, "The type '" + entry.getKey() + "' occurs with "
                        + TextUtils2.formatPercent( entry.getWeight().doubleValue() )
                        + " probability.", null );

            }

        }

    }

}// of class InfoSectionBase
