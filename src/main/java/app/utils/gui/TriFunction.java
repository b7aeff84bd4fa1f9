/*
 * A function of three inputs in which the third comes as a Supplier, so apply can fetch it late or
 * not at all.
 */
package app.utils.gui;

import java.util.function.Supplier;

@FunctionalInterface
public interface TriFunction<T,T2,T3,R> {
	R apply(T t, T2 t2, Supplier<T3> t3);
}
