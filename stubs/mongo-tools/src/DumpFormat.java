// Stand-in for MongoDB's command-line tools (mongodump, mongorestore): the dump's file layouts.
// Folder: <out>/<db>/<collection>.bson (the documents as concatenated raw BSON) and <collection>.metadata.json
// ({"indexes":[...],"uuid":..,"collectionName":..,"type":..,"options":{...}} in canonical extended JSON), each
// with ".gz" under --gzip; collection names %-escaped as the program's DumpFolderScanner URL-decodes them;
// <out>/oplog.bson for --oplog. Archive: the magic number, a header document, one metadata document per
// collection and a terminator, then per collection a namespace header {db, collection, EOF:false, CRC}, its
// documents and a terminator, closed by the same header with EOF:true and a terminator; the whole file gzipped
// under --gzip. The CRC field is written as 0 and not checked.

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.bson.BsonBinaryReader;
import org.bson.BsonDocument;
import org.bson.RawBsonDocument;
import org.bson.codecs.BsonDocumentCodec;
import org.bson.codecs.DecoderContext;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;

final class DumpFormat {

	static final int ARCHIVE_MAGIC = 0x8199e26d;
	static final int TERMINATOR = -1;
	static final String ARCHIVE_VERSION = "0.1";
	static final String BSON = ".bson";
	static final String METADATA = ".metadata.json";
	static final String GZIP = ".gz";
	static final String OPLOG_FILE = "oplog.bson";
	/** The file names of --dumpDbUsersAndRoles inside a database folder. */
	static final String USERS = "$admin.system.users";
	static final String ROLES = "$admin.system.roles";

	/** Returned by readDocument for a terminator in an archive. */
	static final RawBsonDocument TERMINATOR_MARK = new RawBsonDocument(new BsonDocument(), new BsonDocumentCodec());

	private static final JsonWriterSettings METADATA_JSON = JsonWriterSettings.builder().outputMode(JsonMode.EXTENDED).build();
	private static final String UNSAFE_NAME_CHARS = "%/\\+:*?\"<>|";

	private DumpFormat() {
	}

	static byte[] toBytes(BsonDocument document) {
		RawBsonDocument raw = document instanceof RawBsonDocument r ? r : new RawBsonDocument(document, new BsonDocumentCodec());
		ByteBuffer buffer = raw.getByteBuffer().asNIO();
		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		return bytes;
	}

	/** A raw document as a BsonDocument that can be changed. */
	static BsonDocument decode(RawBsonDocument raw) {
		return new BsonDocumentCodec().decode(new BsonBinaryReader(raw.getByteBuffer().asNIO()), DecoderContext.builder().build());
	}

	static void writeInt(OutputStream out, int value) throws IOException {
		out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
	}

	static int readInt(InputStream in) throws IOException {
		byte[] bytes = in.readNBytes(4);
		if (bytes.length < 4) {
			throw new EOFException("unexpected end of input");
		}
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/**
	 * The next raw BSON document; null at the end of the input, TERMINATOR_MARK for a terminator
	 * (archives only).
	 */
	static RawBsonDocument readDocument(InputStream in) throws IOException {
		byte[] head = in.readNBytes(4);
		if (head.length == 0) {
			return null;
		}
		if (head.length < 4) {
			throw new EOFException("truncated BSON document");
		}
		int length = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt();
		if (length == TERMINATOR) {
			return TERMINATOR_MARK;
		}
		if (length < 5 || length > 48 * 1024 * 1024) {
			throw new IOException("invalid BSON document length " + length);
		}
		byte[] bytes = new byte[length];
		System.arraycopy(head, 0, bytes, 0, 4);
		if (in.readNBytes(bytes, 4, length - 4) < length - 4) {
			throw new EOFException("truncated BSON document");
		}
		return new RawBsonDocument(bytes);
	}

	static String metadataJson(BsonDocument metadata) {
		return metadata.toJson(METADATA_JSON);
	}

	/** A collection name as a file name: %XX for the characters a path or the URL decoding would misread. */
	static String escapeName(String name) {
		StringBuilder result = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c < 0x20 || c == 0x7f || UNSAFE_NAME_CHARS.indexOf(c) >= 0) {
				result.append('%').append(String.format("%02X", c));
			} else {
				result.append((char) c);
			}
		}
		// re-decode so multi-byte UTF-8 characters stay characters
		return new String(latin1ToBytes(result.toString()), StandardCharsets.UTF_8);
	}

	static String unescapeName(String name) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] raw = name.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < raw.length; i++) {
			if (raw[i] == '%' && i + 2 < raw.length && isHex(raw[i + 1]) && isHex(raw[i + 2])) {
				bytes.write(Integer.parseInt(new String(raw, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			} else {
				bytes.write(raw[i]);
			}
		}
		return bytes.toString(StandardCharsets.UTF_8);
	}

	private static boolean isHex(byte b) {
		return Character.digit(b, 16) >= 0;
	}

	private static byte[] latin1ToBytes(String s) {
		return s.getBytes(StandardCharsets.ISO_8859_1);
	}

	/** Counts the bytes read through it (for the restore's progress lines). */
	static final class CountingInputStream extends InputStream {
		private final InputStream in;
		private long count;

		CountingInputStream(InputStream in) {
			this.in = in;
		}

		long getCount() {
			return count;
		}

		@Override
		public int read() throws IOException {
			int b = in.read();
			if (b >= 0) {
				count++;
			}
			return b;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			int n = in.read(b, off, len);
			if (n > 0) {
				count += n;
			}
			return n;
		}

		@Override
		public void close() throws IOException {
			in.close();
		}
	}
}
