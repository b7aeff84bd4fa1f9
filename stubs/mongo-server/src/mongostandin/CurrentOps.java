// Stand-in's operations in progress (part of StandInBackend): every command is registered while it runs, so that
// currentOp lists what the stand-in is running at that moment; killOp marks one killed, and it ends with error 11601.
package mongostandin;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicInteger;

import de.bwaldvogel.mongo.backend.DefaultQueryMatcher;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

class CurrentOps {

	static final class Op {
		final int opid;
		final long startNanos = System.nanoTime();
		final Document doc;
		volatile boolean killed;

		Op(int opid, Document doc) {
			this.opid = opid;
			this.doc = doc;
		}
	}

	private final AtomicInteger nextOpid = new AtomicInteger(1);
	private final Map<Integer, Op> running = new ConcurrentSkipListMap<>();
	private final AtomicInteger nextConnection = new AtomicInteger();
	private final Map<Channel, Integer> connections = Collections.synchronizedMap(new WeakHashMap<>());

	Op begin(Channel channel, String db, String command, Document query) {
		int opid = nextOpid.getAndIncrement();
		Object target = query.get(command);
		String ns = target instanceof String coll && !coll.isEmpty() ? db + "." + coll : db + ".$cmd";
		Document doc = new Document("type", "op").append("host", "127.0.0.1")
				.append("desc", "conn" + connectionId(channel)).append("connectionId", connectionId(channel))
				.append("client", channel == null ? "" : String.valueOf(channel.remoteAddress()).replaceFirst("^/", ""))
				.append("active", true).append("currentOpTime", Instant.now().toString())
				.append("threadId", String.valueOf(Thread.currentThread().threadId()))
				.append("opid", opid).append("op", opType(command)).append("ns", ns).append("command", query);
		Op op = new Op(opid, doc);
		running.put(opid, op);
		return op;
	}

	void end(Op op) {
		running.remove(op.opid);
	}

	/** Ends a killed operation as MongoDB does, with "operation was interrupted". */
	static void checkKilled(Op op) {
		if (op != null && op.killed) {
			throw new MongoServerError(11601, "Interrupted", "operation was interrupted");
		}
	}

	Op get(int opid) {
		return running.get(opid);
	}

	/** {currentOp: 1, $all, $ownOps, ...}: the running operations that match the other fields of the command. */
	Document currentOp(Document query) {
		Document filter = new Document();
		query.forEach((key, value) -> {
			// $all and $ownOps are dropped along with the other $ keys, so every running operation
			// is listed, whereas MongoDB narrows the list by them.
			if (!key.equals("currentOp") && !key.startsWith("$") && !key.equals("lsid")) {
				filter.put(key, value);
			}
		});
		List<Document> inprog = new ArrayList<>();
		for (Op op : running.values()) {
			long micros = (System.nanoTime() - op.startNanos) / 1000;
			Document doc = op.doc.clone().append("secs_running", micros / 1_000_000).append("microsecs_running", micros);
			if (op.killed) {
				doc.append("killPending", true);
			}
			if (new DefaultQueryMatcher().matches(doc, filter)) {
				inprog.add(doc);
			}
		}
		return new Document("inprog", inprog).append("ok", 1.0);
	}

	/** {killOp: 1, op}: marks the operation killed; MongoDB answers ok whether or not it is still running. */
	Document killOp(Document query) {
		Object op = query.get("op");
		if (!(op instanceof Number number)) {
			throw new MongoServerError(2, "BadValue", "Did not provide \"op\" field");
		}
		Op target = running.get(number.intValue());
		if (target != null) {
			target.killed = true;
		}
		return new Document("info", "attempting to kill op").append("ok", 1.0);
	}

	private int connectionId(Channel channel) {
		return channel == null ? 0 : connections.computeIfAbsent(channel, _ -> nextConnection.incrementAndGet());
	}

	static String opType(String command) {
		return switch (command) {
			case "find" -> "query";
			case "insert" -> "insert";
			case "update", "findAndModify" -> "update";
			case "delete" -> "remove";
			case "getMore" -> "getmore";
			default -> "command";
		};
	}
}
