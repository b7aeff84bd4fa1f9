package app.utils;

/**
 * Keeps an object as XML and deserializes it lazily on first access.
 *
 */
public class ConnectionHandle {

	Object value;
	String xml;

	private ConnectionHandle(String xml) {
		super();
		this.value = null;
		this.xml = xml;
	}

	public static ConnectionHandle fromObject(Object object) {
		return new ConnectionHandle(XStreamFactory.toXml(object));
	}

	public static ConnectionHandle fromXml(String xml) {
		return new ConnectionHandle(xml);
	}

	public Object getValue() {
		// A null result is not cached, so it is deserialized again on every call.
		if (this.value == null)
			this.value = XStreamFactory.fromXML(this.xml);
		return this.value;
	}

	public String getXml() {
		return this.xml;
	}
}
