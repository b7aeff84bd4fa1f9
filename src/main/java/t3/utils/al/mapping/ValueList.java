package t3.utils.al.mapping;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * An ordered list of child nodes. It is unresolved or deferred if any child is.
 */
class ValueList implements Node2 {
	private final List values = new ArrayList();

	public ValueList() {
	}

	public void add(Node2 n) {
		values.add(n);
	}

	public List getValueList() {
		return (List) ((List<Node2>) values).stream().map(Node2::toValue).collect(Collectors.toList());
	}

	public int size() {
		return values.size();
	}

	/**
	 * An empty list reports neither state.
	 */
	@Override
	public boolean hasUnresolved() {
		return ((List<Node2>) values).stream().anyMatch(Node2::hasUnresolved);
	}

	@Override
	public boolean hasDeferred() {
		return ((List<Node2>) values).stream().anyMatch(Node2::hasDeferred);
	}

	@Override
	public Object toValue() {
		return this.getValueList();
	}
}
