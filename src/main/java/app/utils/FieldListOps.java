package app.utils;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class FieldListOps {

	/**
	 * Moves an item in a list to directly after the target.
	 * @param list List to be changed (ex. ListModel)
	 * @param toMove the element to move
	 * @param target the element after which <code>toMove</code> will be moved
	 */
	public static void moveBefore(List list, Object toMove, Object target) {
		// By the code, toMove ends up directly after target, through moveBeforeAll.
		moveBeforeAll( list, Collections.<Object>singleton(toMove), target );
	}

	/**
	 * Moves an item in a list to directly before the target.
	 * @param list List to be changed (ex. ListModel)
	 * @param toMove the element to move
	 * @param target the element before which <code>toMove</code> will be moved
	 */
	public static void moveAfter(List list, Object toMove, Object target) {
		// By the code, toMove ends up directly before target, through moveAfterAll.
		moveAfterAll( list, Collections.<Object>singleton(toMove), target );
	}

	/**
	 * Moves a collection of items in a list to directly after the target.
	 * @param list List to be changed (ex. ListModel)
	 * @param toMove the elements of the list to move
	 * @param target the element after which the <code>toMove</code> elements will
	 * be moved
	 */
	public static void moveBeforeAll(List list, Collection toMove, Object target) {
		// Locks on the list itself, so other code must lock the same list for this to hold.
		synchronized (list) {
			// Nothing happens when target is among the moved items or is absent from the list.
			if ( toMove.contains(target) || !list.contains(target) )
				return;
			// Moved items keep their order in the list, not their order in toMove. Duplicates all
			// move.
			List copy = (List) list.stream().filter( toMove::contains ).collect( Collectors.toList() );
			list.removeAll( copy );
			// The index is taken after removal, because removing items ahead of target shifts it.
			// For [a,b,c,d], moving a after c gives [b,c,a,d].
			int targetIndex = list.indexOf(target);
			list.addAll(targetIndex + 1, copy);
		}
	}

	/**
	 * Moves a collection of items in a list to directly before the target.
	 * @param list List to be changed (ex. ListModel)
	 * @param toMove the elements of the list to move
	 * @param target the element before which the <code>toMove</code> elements will
	 * be moved
	 */
	public static void moveAfterAll(List list, Collection toMove, Object target) {
		synchronized (list) {
			if ( toMove.contains(target) || !list.contains(target) )
				return;
			List copy = (List) list.stream().filter( toMove::contains ).collect( Collectors.toList() );
			list.removeAll( copy );
			int targetIndex = list.indexOf(target);
			// Inserting at target's own index puts the items before it. For [a,b,c,d], moving d
			// before c gives [a,b,d,c].
			list.addAll(targetIndex, copy);
		}
	}

}
