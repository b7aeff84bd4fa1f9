package t3.utils.editor2;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.utils.DocLinks;

/**
 * Help documents of completion items: a JSON document with a "signature", an optional "link" and
 * "elements", each a section of type DESCRIPTION or EXAMPLE with its text. Builds such documents,
 * shows them in a styled text and opens their link.
 */
public class DocumentHighlighter {

	/**
	 * Resolved once when the class loads; showTopic opens it when a topic has no link.
	 */
	static final String HELP_URL = DocLinks.intelliShellHelp.asString();

	/**
	 * Builds a help document with a single description section and no link.
	 */
	public static Document highlight(String signature, String description) {
		List<Document> elements = new ArrayList<>();
		// A null or empty description adds no section, so the document then has an empty
		// "elements" list.
		if (description != null && !description.isEmpty()) {
			elements.add(new Document("type", DocSection.DESCRIPTION.toString()).append("value", description));
		}
		// "link" is stored with a null value; both highlight and showTopic treat a null link as no
		// link.
		return new Document("signature", signature).append("link", null).append("elements", elements);
	}

	/**
	 * Shows the help document in the styled text: the signature in bold, descriptions as plain
	 * paragraphs and examples in italics, then the link.
	 */
	public static void highlight(Document doc, StyledText text) {
		StringBuilder sb = new StringBuilder();
		List<StyleRange> ranges = new ArrayList<>();

		String signature = doc.getString("signature");
		if (signature != null && !signature.isEmpty()) {
			// Each range starts at the builder length before its text is appended, so offsets
			// match the final text; the signature always starts at 0.
			ranges.add(new StyleRange(sb.length(), signature.length(), null, null, SWT.BOLD));
			sb.append(signature);
		}

		Object elements = doc.get("elements");
		if (elements instanceof List) {
			// Entries that are not documents, and sections with an empty value, are skipped, so no
			// blank paragraphs or stray separators appear.
			for (Object element : (List) elements) {
				if (!(element instanceof Document)) {
					continue;
				}
				Document section = (Document) element;
				String value = section.getString("value");
				if (value == null || value.isEmpty()) {
					continue;
				}
				// The blank-line separator goes only between parts, never before the first one.
				if (sb.length() > 0) {
					sb.append("\n\n");
				}
				// Only EXAMPLE sections are italic; any other or missing type shows as plain text.
				if (DocSection.EXAMPLE.toString().equals(section.getString("type"))) {
					ranges.add(new StyleRange(sb.length(), value.length(), null, null, SWT.ITALIC));
				}
				sb.append(value);
			}
		}

		String link = doc.getString("link");
		if (link != null && !link.isEmpty()) {
			if (sb.length() > 0) {
				sb.append("\n\n");
			}
			StyleRange linkRange = new StyleRange(sb.length(), link.length(), null, null);
			linkRange.underline = true;
			ranges.add(linkRange);
			sb.append(link);
		}

		// The text must be set before the ranges, because StyledText rejects style ranges that lie
		// outside its current text.
		text.setText(sb.toString());
		text.setStyleRanges(ranges.toArray(new StyleRange[0]));
	}

	/**
	 * Shows text that is not a help document as it is.
	 */
	public static void highlight(String plainText, StyledText text) {
		text.setText(plainText == null ? "" : plainText);
	}

	/**
	 * Opens the link of the help document given as JSON. Without a link (or a document), the
	 * general help page is opened when fallbackToHelp is set.
	 */
	public static void showTopic(Shell shell, String topic, boolean fallbackToHelp) {
		String link = null;
		if (topic != null) {
			try {
				// A topic that is not JSON is logged at debug level and treated as having no link.
				link = Document.parse(topic).getString("link");
			} catch (Exception ex) {
				Logger.debug(ex, "Help topic is not a help document");
			}
		}
		if (link == null || link.isEmpty()) {
			if (!fallbackToHelp) {
				return;
			}
			link = HELP_URL;
		}
		// Opens the link with the platform's default handler.
		Program.launch(link);
	}
}
