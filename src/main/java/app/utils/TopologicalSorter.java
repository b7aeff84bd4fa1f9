package app.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.function.Function;

/** Class for topological sorting */
public class TopologicalSorter {

	/** What to do with objects that can't be ordered: throw, or append them as they came. */
	private enum SortFailureAction {
		THROW,
		APPEND_REST
	}

	/** Sorts a collection of objects such that each object occurs after all its dependencies. If there is no possible
	 * arrangement of the objects satisfying the dependency requirements, the objects which cannot be ordered are just
	 * appended to the end of the list in the order in which they appeared in the input collection. */
	public static <T, D> List<T> sortByDependencies(
		Collection<T> objects,
		Function<T, ? extends Collection<D>> dependencies,
		Function<T, ? extends Collection<D>> satisfiedBy,
		Set<D> initiallySatisfied
	) {
		try {
			// APPEND_REST never throws, so the catch below cannot be reached.
			return sortByDependenciesWith(objects, dependencies, satisfiedBy, initiallySatisfied, SortFailureAction.APPEND_REST);
		} catch( CyclicDependencyException exc ) {
			// never happens
			throw new RuntimeException(exc);
		}
	}


/** Sorts a collection of objects such that each object occurs after all its dependencies. If there is no possible
 * arrangement of the objects satisfying the dependency requirements, a CyclicDependencyException is thrown. */
	public static <T, D> List<T> sortByDependenciesStrict(
		Collection<T> objects,
		Function<T, ? extends Collection<D>> dependencies,
		Function<T, ? extends Collection<D>> satisfiedBy,
		Set<D> initiallySatisfied
	) 
		throws	CyclicDependencyException {

		return sortByDependenciesWith(objects, dependencies, satisfiedBy, initiallySatisfied, SortFailureAction.THROW);
	}


/** Sorts a collection of objects such that each object occurs after all its dependencies. If no progress can be made,
 * either throws or appends the remaining objects, depending on the given failure action. */
	private static <T, D> List<T> sortByDependenciesWith(
		Collection<T> objects,
		Function<T, ? extends Collection<D>> dependencies,
		Function<T, ? extends Collection<D>> satisfiedBy,
		Set<D> initiallySatisfied,
		SortFailureAction howToReactIfFailed
	)
	throws	CyclicDependencyException {

		if( objects.isEmpty() ) {
			return Collections.emptyList();
		} else {

			// Copied so the caller's set is not modified while satisfied items are added.
			var satisfied = new HashSet<D>(initiallySatisfied);
			var ret = new ArrayList<T>();
			Queue<T> pending = new LinkedList<>(objects);

			boolean hasCycle = false;
			// patient marks the first element re-queued since the last success. Meeting it again
			// means a full pass over the queue placed nothing, and the loop stops.
			T patient = null;
			while( ! pending.isEmpty() && ! hasCycle ) {

				T top = pending.poll();
				// Compared by reference, so the same object appearing twice in the input is
				// treated as one element.
				if( patient != null && patient == top ) {
					// No progress since this element was last seen
					hasCycle = true;
				} else {

					if( patient == null ) {
						patient = top;
					}

					// An element is placed only when all its dependencies are already satisfied;
					// it then marks its own provided items as satisfied.
					if( satisfied.containsAll(dependencies.apply(top)) ) {
						ret.add(top);
						satisfied.addAll(satisfiedBy.apply(top));
						patient = null;
					} else {
						pending.add(top);
					}
				}
			}

			if( hasCycle ) {
				switch( howToReactIfFailed ) {
					case THROW: {
						throw new CyclicDependencyException(
							"The passed elements cannot be sorted. " +
							"Either some dependencies of some element are not satisfied by any of the other elements, " +
							"or there is a cycle in the dependency graph.");
					}
					case APPEND_REST: {
						// Leftovers keep their input order. contains is a linear scan, so this
						// step is quadratic in the number of elements.
						for( T object : objects ) {
							if( ! ret.contains(object) ) {
								ret.add(object);
							}
						}
					}
				}
			}
			return ret;
		}
	}
}
