package t3.compare.ui.docs;

import org.bson.Document;

/**
 * A source document and a target document, either of which may be missing.
 */
public class FetchedDocPair {

	/**
	 * The source document
	 */
	private final Document source;

	/**
	 * The target document
	 */
	private final Document target;

	/**
	 * Creates the pair
	 */
	public FetchedDocPair(Document source, Document target) {

		// Either side may be null; the predicates below classify the pair from that.
		this.source = source;
		this.target = target;
	}

	/**
	 * @return the source
	 */
	public Document getSource() {
		return source;
	}

	/**
	 * @return the target
	 */
	public Document getTarget() {
		return target;
	}

	/**
	 * @return true if both source and target are not null
	 */
	public boolean isPair() {
		return source != null && target != null;
	}

	/**
	 * @return true if only the source is present
	 */
	public boolean isSourceOnly() {
		return source != null && target == null;
	}

	/**
	 * True only when the source is missing and the target is present.
	 */
	public boolean isTargetOnly() {
		// When both sides are null, isPair, isSourceOnly and isTargetOnly all return false.
		return source == null && target != null;
	}

	/**
	 * Returns the source _id, or null when there is no source document.
	 */
	public Object getSourceId() {

		if (source == null) {
			return null;
		}

		// Also null when the document has no _id field.
		return source.get("_id");
	}

	/**
	 * Returns the target _id, or null when there is no target document.
	 */
	public Object getTargetId() {

		if (target == null) {
			return null;
		}

		// Also null when the document has no _id field.
		return target.get("_id");
	}
}
