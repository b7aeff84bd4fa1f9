/*
 * A txtmark Decorator that turns Markdown output into plain text. Most markup writes nothing, so
 * only the enclosed text is left. Paragraphs and headlines end with a blank line. Headlines and
 * images write a "<REMOVE" marker instead of a tag. For headlines txtmark closes that marker with
 * ">", while for images closeImage closes it.
 */
package t3.utils.gui.dialogs;

import com.github.rjeschke.txtmark.Decorator;

class PlainTextDecorator implements Decorator {

    final BrowserPanel owner;

    PlainTextDecorator(BrowserPanel b) {
        owner = b;
    }

    @Override
    public void openParagraph(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeParagraph(StringBuilder builder) {
        // The blank line keeps paragraphs apart once the paragraph tags are gone.
        builder.append("\n\n");
    }

    @Override
    public void openBlockquote(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeBlockquote(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openCodeBlock(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeCodeBlock(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openCodeSpan(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeCodeSpan(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openHeadline(StringBuilder builder, int level) {
        // Starts the "<REMOVE" marker, which txtmark closes with ">" before the headline text, so
        // only the marker is stripped and the text stays.
        builder.append("<REMOVE");
    }

    @Override
    public void closeHeadline(StringBuilder builder, int level) {
        // A headline ends its own block, as a paragraph does.
        builder.append("\n\n");
    }

    @Override
    public void openStrong(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeStrong(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openEmphasis(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeEmphasis(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openSuper(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeSuper(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openOrderedList(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeOrderedList(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openUnorderedList(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeUnorderedList(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openListItem(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeListItem(StringBuilder builder) {
        // ignore
    }

    @Override
    public void horizontalRuler(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openLink(StringBuilder builder) {
        // ignore
    }

    @Override
    public void closeLink(StringBuilder builder) {
        // ignore
    }

    @Override
    public void openImage(StringBuilder builder) {
        // Opens the same marker that headlines use. Together with closeImage, it wraps everything
        // txtmark writes for the image in one "<REMOVE ...>" tag, so no image text is left outside
        // the marker.
        builder.append("<REMOVE");
    }

    @Override
    public void closeImage(StringBuilder builder) {
        builder.append(">");
    }
}
