/*
 * Three positions an ExampleValue can hold, read through its pathKind.
 */
package app.chart.data;

enum NodeKind
    { DOC_FIELD, ARRAY_ELEMENTS_SUMMARY, ARRAY_ELEMENT };
