/*
 * Base for XStream converters that write a VERSION child node ahead of the fields and, on reading,
 * pick the field reader registered for that version. Subclasses register one XStreamFieldConverter
 * factory per version number in registerVersions. marshal always writes with the highest
 * registered version, while unmarshal uses whatever version the data names, so older saved data
 * stays readable while its version stays registered. beforeMarshal and afterUnmarshal are hooks
 * for replacing the instance on the way out and on the way in.
 */
package app.utils;

import com.google.common.collect.ImmutableMap;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

public abstract class VersionedConverter<T> implements Converter
{
	private final ImmutableMap<Integer, Supplier<XStreamFieldConverter>> factories;
	private final Class<T> type;
	private final int latestVersion;

	/**
	 * registerVersions runs inside this constructor, before any subclass field initialisers, so an
	 * override can rely only on its map argument.
	 */
	protected VersionedConverter(Class<T> type) {
		// double check for a parameterless constructor
		instantiate(type);
		this.type = type;

		Map<Integer, Supplier<XStreamFieldConverter>> factories = new HashMap<>();

		registerVersions(factories);

		this.factories = ImmutableMap.copyOf(factories);
		// Versions 1, 2 and 3 give 3; with nothing registered, getAsInt throws
		// NoSuchElementException, so at least one version is required.
		this.latestVersion = this.factories.keySet().stream().mapToInt(a -> a).max().getAsInt();

	}

	private T instantiate(Class<T> type) {
		try {
			 // getConstructor finds only a public parameterless constructor; any failure in lookup
			 // or invocation becomes IllegalArgumentException.
			 Constructor<T> constructor = type.getConstructor();

			 constructor.setAccessible(true);

			return constructor.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Unable to invoke parameterless constructor for " + type.getCanonicalName() + ".", e);
		}
	}

	protected abstract void registerVersions(Map<Integer, Supplier<XStreamFieldConverter>> factories);

	@SuppressWarnings("unchecked")
	@Override
	final public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		T instance = (T) source;
		T internal = beforeMarshal(instance);

		writer.startNode("VERSION");
		writer.setValue(Integer.toString(this.latestVersion));
		writer.endNode();
		// The factory is called on each marshal, giving a fresh field converter for every write.
		factories.get(this.latestVersion).get().writeField(internal, writer, context);
	}

	@Override
	final public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		// Expects the first child to be the VERSION node; a non-numeric value makes parseInt throw
		// NumberFormatException.
		reader.moveDown();

		Supplier<XStreamFieldConverter> fieldConverterFactory = factories.get(Integer.parseInt(reader.getValue()));
		T instance = instantiate(type);
		
		// For an unregistered version the remaining children are skipped and a default instance is
		// returned without afterUnmarshal.
		if(fieldConverterFactory == null) {
			reader.moveUp();
			return instance;
		}

		XStreamFieldConverter fieldConverter = fieldConverterFactory.get();
		reader.moveUp();

		while (reader.hasMoreChildren()) {
			reader.moveDown();

			// Each remaining child is offered by node name; false means unrecognised, so it is
			// logged and skipped and the load does not fail.
			if (!fieldConverter.readField(instance, reader.getNodeName(), reader, context)) {
				Logger.warn("Ignored value: {0}:{1}", reader.getNodeName(), reader.getValue());
			}

			reader.moveUp();
		}

		return afterUnmarshal(instance);
	}

	protected T beforeMarshal(T instance) {
		return instance;
	}

	protected T afterUnmarshal(T instance) {
		return instance;
	}

	@Override
	public boolean canConvert(Class type) {
		// Exact class match only, so subclasses of type are not claimed.
		return this.type.equals(type);
	}

}
