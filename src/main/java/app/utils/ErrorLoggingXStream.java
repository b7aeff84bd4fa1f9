/*
 * XStream subclass with thirteen fromXML and unmarshal overrides. Each one delegates to the same
 * XStream method and catches only InputManipulationException. Any other exception still propagates
 * to the caller. A null return can therefore mean either a rejected input or a document that
 * really decodes to null, so callers must allow for both. The overrides differ only in the source
 * they read: URL, String, Reader, InputStream, File, or an already-open HierarchicalStreamReader.
 * Some also take a root object to fill in.
 */
package app.utils;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.DataHolder;
import com.thoughtworks.xstream.converters.reflection.ReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;
import com.thoughtworks.xstream.security.InputManipulationException;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.net.URL;

import org.pmw.tinylog.Logger;

/**
 * @apiNote Logs InputManipulationException and returns null instead of
 *          throwing it
 **/
class ErrorLoggingXStream extends XStream {
	/**
	 * The reflection provider, mapper and stream driver go unchanged to the matching XStream
	 * constructor.
	 */
	ErrorLoggingXStream(ReflectionProvider pr, Mapper casMapper, HierarchicalStreamDriver streamDriver) {
		super(pr, casMapper, streamDriver);
	}
	
	@Override
	public Object fromXML(URL url) {
		try {
			return super.fromXML(url);
		} catch (InputManipulationException e) {
			// Logger.error(e) records the exception and its stack trace but adds no message, so
			// the log entry does not name the source that was rejected.
			Logger.error(e);
			return null;
		}

	}

	@Override
	public Object fromXML(String xml) {
		try {
			return super.fromXML(xml);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	@Override
	public Object fromXML(Reader reader) {
		try {
			return super.fromXML(reader);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	@Override
	public Object fromXML(InputStream input) {
		try {
			return super.fromXML(input);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	@Override
	public Object fromXML(File file) {
		try {
			return super.fromXML(file);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	/**
	 * When a root object is given, the caller still gets null rather than that root if the
	 * exception is caught, so code that uses the return value loses the root reference.
	 */
	@Override
	public Object fromXML(String xml, Object root) {
		try {
			return super.fromXML(xml, root);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	@Override
	public Object fromXML(Reader xml, Object root) {
		try {
			return super.fromXML(xml, root);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}
	@Override
	public Object fromXML(URL url, Object root) {
		try {
			return super.fromXML(url, root);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	@Override
	public Object fromXML(File file, Object root) {
		try {
			return super.fromXML(file, root);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}
	@Override
	public Object fromXML(InputStream input, Object root) {
		try {
			return super.fromXML(input, root);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	/**
	 * The unmarshal overloads read from a stream reader the caller has already opened, and apply
	 * the same catch-and-return-null rule.
	 */
	@Override
	public Object unmarshal(HierarchicalStreamReader reader) {
		try {
			return super.unmarshal(reader);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, Object root) {
		try {
			return super.unmarshal(reader, root);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, Object root, DataHolder dataHolder) {
		try {
			return super.unmarshal(reader, root, dataHolder);
		} catch (InputManipulationException e) {
			Logger.error(e);
			return null;
		}

	}
}
