package app.compare.ui;

import java.util.ArrayDeque;
import java.util.Deque;

import app.utils.document.BaseField;
import app.utils.document.DiffState;
import app.utils.document.DocumentField;
import app.utils.document.DocumentField2;
import app.utils.document.ObjectField;
import t3.utils.endpoint.Endpoint;

/**
 * Class to link and track a single pair from source/target pair lists. Each half is a T3 DocumentField, always tracked separately from its counterpart.
 *
 */
public class DocumentPair {
	/**
	 * Source half of the pair; its nodes get Endpoint.SOURCE from assignSides.
	 */
	private final DocumentField2 sourceDoc;
	/**
	 * Target half of the pair; its nodes get Endpoint.TARGET from assignSides.
	 */
	private final DocumentField2 targetDoc;

	public DocumentPair(DocumentField2 source, DocumentField2 target) {
		sourceDoc = source;
		targetDoc = target;
	}

	public DocumentField2 getSourceDoc() {
		return sourceDoc;
	}

	public DocumentField2 getTargetDoc() {
		return targetDoc;
	}

	/**
	 * Marks the source-only and target-only nodes and creates counterparts for them on the opposite side, where the parent's counterpart can hold children.
	 */
	public void markOneSidedNodes() {
		markSide(sourceDoc, DiffState.SOURCE_ONLY_SOURCE_SIDE);
		markSide(targetDoc, DiffState.TARGET_ONLY_TARGET_SIDE);
	}

	/**
	 * Depth-first walk over the children of one document root, pairing every node in the given
	 * one-sided state with a new counterpart. A created counterpart is added to the parent's
	 * counterpart side, not to this tree, so it is never popped again here.
	 */
	private void markSide(DocumentField2 doc, DiffState state) {
		Deque<DocumentField> stack = new ArrayDeque<>();
		// The root itself is not examined, so only fields below the root can be one-sided.
		stack.addAll(doc.getChildren());
		while (!stack.isEmpty()) {
			DocumentField current = stack.pop();
			if (state.equals(current.getDiffState())) {
				// The counterpart is hung under the counterpart of this node's parent (the other
				// document root for top-level fields); when that is not a BaseField, no counterpart
				// is made and the node stays unpaired.
				DocumentField parentRef = current.getParent() == doc
						? (doc == sourceDoc ? targetDoc : sourceDoc)
						: current.getParent().getCounterpart();
				if (parentRef instanceof BaseField) {
					BaseField parent = (BaseField) parentRef;
					DocumentField counterpart = createCounterpart(current, parent, current.getName(), current.getDiffState().getOtherSideType());
					parent.add(counterpart);
					// add() hands the parent's state to the child, so the counterpart's own is set again.
					counterpart.setDiffState(current.getDiffState().getOtherSideType());
					// Links go both ways, so either side can reach its partner.
					current.setCounterpart(counterpart);
					counterpart.setCounterpart(current);
				}
			}
			// Children are pushed whether or not the node was one-sided, so nested one-sided
			// fields also get counterparts.
			if (current instanceof BaseField) stack.addAll(((BaseField) current).getChildren());
		}
	}

	/**
	 * Containers become empty ObjectFields, and leaves copy the type and value of the original.
	 * The result is flagged as newly created and takes the given state.
	 */
	private DocumentField createCounterpart(DocumentField source, DocumentField parent, String name, DiffState diffState) {
		DocumentField ret;
		if (source instanceof BaseField) ret = new ObjectField(parent, name);
		else ret = new DocumentField(parent, name, source.getFieldType(), source.getValue());
		ret.setFlagged(true);
		ret.setDiffState(diffState);
		return ret;
	}

	/**
	 * Traverse the document trees and set the Endpoint value appropriate for each tree.
	 */
	public void assignSides() {
		assignSide(sourceDoc, Endpoint.SOURCE);
		assignSide(targetDoc, Endpoint.TARGET);
	}

	/**
	 * The root is pushed as well, so it also receives the endpoint, along with every BaseField
	 * descendant.
	 */
	private void assignSide(DocumentField2 doc, Endpoint endpoint) {
		Deque<DocumentField> stack = new ArrayDeque<>();
		stack.push(doc);
		while (!stack.isEmpty()) {
			DocumentField current = stack.pop();
			current.setPairing(endpoint);
			if (current instanceof BaseField) {
				stack.addAll(((BaseField) current).getChildren());
			}
		}
	}
}
