/*
 * Default methods that track a resource selection in two interface fields. Interface fields are
 * implicitly static, so every implementor shares the same map and list.
 */
package t3.eldanex.gui.actions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;

import eldanex.gui.recent.ResourceRegistry;
import app.model.Resource2;
import app.connections.tree.ContainerNode;

public interface SelectionState {
	/**
	 * Both collections are static and shared across every implementor and every call;
	 * clearSelection empties both.
	 */
	List<String> selectedNames = new ArrayList<>();
	Map<String, Pair> selectionMap = new HashMap<>();

	default void mergeSelection(Pair existing, Pair current) {
		// putIfAbsent means the first merge for a given existing id wins. The stored flag is the
		// AND of both flags, e.g. true and false gives false.
		selectionMap.putIfAbsent(((Resource2) existing.getFirst()).getId().toString(), new Pair(((Resource2) current.getFirst()).getId().toString(), (Boolean)existing.getSecond() && (Boolean)current.getSecond()));
	}

	/**
	 * Only entries flagged true are looked up in ResourceRegistry, and lookups that return null
	 * are skipped. Every entry's mapped name is still appended to selectedNames. A key that is not
	 * in UUID form makes UUID.fromString throw.
	 */
	default List getSelectedItems(){
		var set = new ArrayList();
		selectionMap.forEach((key, value) -> {
			var name = (String) value.getKey();
			if((Boolean) value.getValue()) {
				var importTarget = ResourceRegistry.findAnywhere(UUID.fromString(key));
				if (importTarget != null) set.add(importTarget);
			}
			selectedNames.add(name);
		});
		return set;
	}
	default List getSelectedNames(){
		// The list is filled from the map only when it is empty.
		if(selectedNames.isEmpty()){
			selectionMap.forEach((key, value) -> selectedNames.add((String) value.getKey()));
		}
		return selectedNames;
	}

	/**
	 * Ids without an entry map to themselves through a default Pair(s, true), e.g. "a" stored as
	 * Pair("b", …) gives "b", and an unknown "c" gives "c".
	 */
	default List resolveIds(List<String> aids) {
		return aids.stream()
				.map(s -> (selectionMap.getOrDefault(s, new Pair(s, true))))
				.map(Pair::getFirst)
				.toList();
	}
	default List resolveUuids(List<UUID> sids){
		return resolveIds(sids.stream().map(UUID::toString).toList());
	}

	default void applyUuids(List ids){
		onIdsApplied(this.resolveUuids(ids));
	}

	default void clearSelection(){
		selectedNames.clear();
		selectionMap.clear();
	}
	default void removeSelection(List names){
		names.forEach(selectionMap::remove);
	}

	default void onIdsApplied(List ids){}

	/**
	 * Refreshes the viewer even when ids is empty, then walks all tree items breadth-first.
	 * Matches are found by metadata resource id, and a matching folder is expanded if collapsed. A
	 * node with a null resource hits continue, so its children are not queued. The final selection
	 * is set with reveal true, which scrolls to it.
	 */
	default void revealInTree(List ids, TreeViewer treeViewer) {
		var viewer = treeViewer;
		if (viewer == null) return;
		viewer.refresh();
		if(ids.isEmpty()) return;
		var selection = new ArrayList<ContainerNode>();
		var queue = new LinkedList<>(List.of(viewer.getTree().getItems()));
		while (!queue.isEmpty()) {
			var top = queue.pop();
			if (top.getData() instanceof ContainerNode node) {
				var item = node.getResource();
				if(item == null) continue;
				ContainerNode desiredNode = null;
				if (ids.contains(item.getMetadata().getResourceId())) {
					desiredNode = node;
					selection.add(desiredNode);
				}
				if (desiredNode != null && item.getMetadata().isFolder() && !viewer.getExpandedState(node)) {
					viewer.setExpandedState(node, true);
				}
			}
			if (top.getItems().length != 0) queue.addAll(List.of(top.getItems()));
		}
		viewer.setSelection(new StructuredSelection(selection), true);
	}
}
