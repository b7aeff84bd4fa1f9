/*
 * Converts Serializable objects to and from Base64 text by wrapping Java object serialization.
 * Both directions return null after logging a stream error.
 */
package app.utils;

import com.oracle.truffle.js.runtime.SuppressFBWarnings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Base64;

import org.pmw.tinylog.Logger;

public class Base64Serializer {

	private static final Base64.Encoder enc = Base64.getEncoder();
	private static final Base64.Decoder dec = Base64.getDecoder();

	public static String serialize( Serializable obj ) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// The object graph is serialized into memory, and its bytes are then Base64-encoded.
			new ObjectOutputStream( bos ).writeObject( obj );
		} catch (IOException ex) {
			Logger.error(ex);
			return null;
		}
		return enc.encodeToString( bos.toByteArray() );
	}

	@SuppressFBWarnings(value = "OBJECT_DESERIALIZATION", justification = "Object deserialization is only used for error reporting")
	public static Object deserialize( String data ) {
		// Null input gives null without logging. Malformed Base64 is not caught, because
		// Base64.Decoder.decode throws IllegalArgumentException.
		if (data == null)
			return null;
		byte[] byteData = dec.decode( data );
		final ByteArrayInputStream bis = new ByteArrayInputStream( byteData );
		try {
			ObjectInputStream objectInputStream = new ObjectInputStream( bis );
			return objectInputStream.readObject();
		} catch (IOException | ClassNotFoundException ex) {
			Logger.error(ex);
			return null;
		}
	}
}
