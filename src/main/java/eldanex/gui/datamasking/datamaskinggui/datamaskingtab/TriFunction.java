package eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

/**
 * A function that accepts three arguments and produces a result.
 *
 * @param <T> argument 0
 * @param <U> argument 1
 * @param <V> argument 2
 * @param <R> the type of results supplied by this function
 * @see java.util.function.BiFunction
 */
interface TriFunction<T, U, V, R>
{

	/**
	 * Applies this function to the given arguments.
	 *
	 * @param t the first function argument
	 * @param u the second function argument
	 * @param v the third function argument
	 * @return the function result
	 */
	R apply(T t, U u, V v);

}
