/*
 * Base for templates that also supply a sort expression string.
 */
package app.document;

abstract class SortExpression extends Template {

    public SortExpression(ElementType type, String xml) {
        super(type, xml);
    }

    public abstract String sortExpression();
}
