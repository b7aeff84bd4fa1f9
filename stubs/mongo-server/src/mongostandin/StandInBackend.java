// Stand-in for a MongoDB server's storage and commands: mongo-java-server's in-memory backend, the one that
// LocalMongoServer serves and the tests of the jobs start; the commands the jobs send that it lacks are taught here.
package mongostandin;

import java.util.List;

import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import io.netty.channel.Channel;

public class StandInBackend extends MemoryBackend {

	@Override
	public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
		if (databaseName.equals("admin") && command.equals("find") && "system.version".equals(query.get("find"))) {
			return findSystemVersion(channel, query);
		}
		return super.handleCommand(channel, databaseName, command, query);
	}

	/** admin.system.version: the feature compatibility version, the major.minor of the version this server reports. */
	private Document findSystemVersion(Channel channel, Document query) {
		String version = (String) super.handleCommand(channel, "admin", "buildinfo", new Document("buildinfo", 1)).get("version");
		Document fcv = new Document("_id", "featureCompatibilityVersion")
				.append("version", version.substring(0, version.lastIndexOf('.')));
		Document filter = (Document) query.get("filter");
		Object id = filter == null ? null : filter.get("_id");
		List<Document> batch = id == null || id.equals(fcv.get("_id")) ? List.of(fcv) : List.of();
		Document cursor = new Document("id", 0L).append("ns", "admin.system.version").append("firstBatch", batch);
		return new Document("cursor", cursor).append("ok", 1.0);
	}
}
