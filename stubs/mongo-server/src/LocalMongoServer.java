// Stand-in for a MongoDB server: mongo-java-server's in-memory backend (mongostandin.StandInBackend), on 127.0.0.1, at the port given on the command line.

import de.bwaldvogel.mongo.MongoServer;
import mongostandin.StandInBackend;

public class LocalMongoServer {

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = new MongoServer(new StandInBackend());
		server.bind("127.0.0.1", port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
