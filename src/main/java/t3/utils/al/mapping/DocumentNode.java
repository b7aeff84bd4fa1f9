/*
 * Builds a BSON document tree: each node holds named child nodes and renders them, recursively
 * through toValue, into a Document whose field order follows the key list given at construction.
 * toWrappedDocument turns that Document into a field tree.
 */
package t3.utils.al.mapping;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bson.Document;

import app.utils.document.DocumentField2;
import t3.utils.uuid.DocumentConverter;

class DocumentNode implements ResultNode {

	private final List<String> keys;
	private final Map<String, ResultNode> children = new LinkedHashMap<>();

	public DocumentNode(List keys) {
		this.keys = keys;
	}

	public DocumentField2 toWrappedDocument() {
		return DocumentConverter.toFieldTree(toDocument());
	}

	void addChild(String name, ResultNode node) {
		// Names must be unique within a node, so a second child with the same name is rejected
		// rather than overwriting the first.
		if (children.containsKey(name)) throw new IllegalArgumentException("More than one object has a field with key \"" + name + "\"");
		children.put(name, node);
	}

	public Document toDocument() {
		final Map<String, ResultNode> entriesMap = orderedChildren();
		final Document doc = new Document();
		for (String key : entriesMap.keySet())doc.put(key, entriesMap.get(key).toValue());
		return doc;
	}

	private Map<String, ResultNode> orderedChildren() {
		final Map<String, ResultNode> innerMap = new LinkedHashMap<>();
		// Children whose names are absent from keys are left out of the output, and keys with no
		// child are skipped.
		for (String key : keys)  if (children.containsKey(key)) innerMap.put(key, children.get(key));
		return innerMap;
	}

	@Override
	public boolean hasUnresolved() {
		return children.values().stream().anyMatch(ResultNode::hasUnresolved);
	}

	@Override
	public boolean hasDeferred() {
		return children.values().stream().anyMatch(ResultNode::hasDeferred);
	}

	@Override
	public Object toValue() {
		return toDocument();
	}
}
