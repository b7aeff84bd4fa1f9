/*
 * Holds the results of a node for one parent record as a list of ResultNode objects, in insertion
 * order. toValue converts each element in turn, and the two status checks report true if at least
 * one element reports it, so an empty list reports neither.
 */
package t3.utils.al.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

class ValueList implements ResultNode {
	private final List values = new ArrayList();

	public ValueList() {
	}

	public void add(ResultNode n) {
		values.add(n);
	}

	public List getValueList() {
		return (List) ((List<ResultNode>) values).stream().map(ResultNode::toValue).collect(Collectors.toList());
	}

	public int size() {
		return values.size();
	}

	@Override
	public boolean hasUnresolved() {
		return ((List<ResultNode>) values).stream().anyMatch(ResultNode::hasUnresolved);
	}

	@Override
	public boolean hasDeferred() {
		return ((List<ResultNode>) values).stream().anyMatch(ResultNode::hasDeferred);
	}

	@Override
	public Object toValue() {
		return this.getValueList();
	}
}
