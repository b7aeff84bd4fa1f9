package eldanex.mongodb.app;

import app.utils.connman.Connection3;

/**
 * The answer of the Add GridFS Bucket prompt: the connection and the new bucket's name, or an
 * invalid answer when the user cancelled or nothing could be added.
 */
class BookmarkViewerFilter {
	private final Connection3 connection;
	private final String bucketName;

	BookmarkViewerFilter() {
		this(null, null);
	}

	BookmarkViewerFilter(Connection3 connection, String bucketName) {
		this.connection = connection;
		this.bucketName = bucketName;
	}

	boolean isValid() {
		return connection != null && bucketName != null;
	}

	Connection3 getConnection() {
		return connection;
	}

	String getBucketName() {
		return bucketName;
	}
}
