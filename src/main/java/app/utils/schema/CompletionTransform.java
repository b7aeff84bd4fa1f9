/*
 * A step that turns a completion's replacement into a TextSpan; andThen chains such steps.
 */
package app.utils.schema;

interface CompletionTransform {
    TextSpan process( String document, String name, String curReplaceText, String replaceText, int start, int stop );

    default CompletionTransform andThen( CompletionTransform after ) {
        return ( document, name, curReplaceText, replaceText, start, stop ) -> {
            TextSpan firstResult = process( document, name, curReplaceText, replaceText, start, stop);
            // The second step gets the first step's text, start and end, while document, name and
            // curReplaceText pass through unchanged.
            return after.process(document, name, curReplaceText, firstResult.text, firstResult.start, firstResult.end);
        };
    }
}
