/*
 * A stream collector that turns host strings, each with an optional ':port', into ServerAddress2
 * objects in encounter order, skipping any string that fails to parse. Instances come from
 * ServerAddress2.serverCollector(), since the constructor is package-private.
 */
package t3.utils.connman.server;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BinaryOperator;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.pmw.tinylog.Logger;

public final class ServerDescriptionCollector implements Collector<String, List<ServerAddress2>, List<ServerAddress2>> {

	ServerDescriptionCollector() {}

	@Override
	public Supplier<List<ServerAddress2>> supplier() {

		return ArrayList::new;
	}

	@Override
	public BiConsumer<List<ServerAddress2>, String> accumulator() {

		return (List<ServerAddress2> accum, String strSrv) -> {
			try {
				// Null, empty or invalid strings throw here and are only logged at debug level.
				// For example, ["db1:1", "", "db2"] yields db1:1 and db2:27017.
				accum.add(new ServerAddress2(strSrv));
			} catch (Exception e) {
				// Just drop the string
				Logger.debug(e);
			}
		};
	}

	@Override
	public BinaryOperator<List<ServerAddress2>> combiner() {
		return (List<ServerAddress2> list1, List<ServerAddress2> list2) -> {
			return Stream.concat(list1.stream(), list2.stream()).collect(Collectors.toList());
		};
	}

	@Override
	public Function<List<ServerAddress2>, List<ServerAddress2>> finisher() {
		return Function.identity();
	}

	@Override
	public Set<Characteristics> characteristics() {
		// With no characteristics, the stream treats the result as ordered and still applies the
		// identity finisher.
		return EnumSet.noneOf(Characteristics.class);
	}

}
