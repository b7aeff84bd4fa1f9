package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.VersionedConverter;
import app.utils.XStreamFieldConverter;

/**
 * Converts document paths ({@link ViewLevelPath}) by wrapping them in a {@link DialogActions}
 * holder, whose fields the versioned field converters write, and unwrapping them back.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
class KeyConverter extends VersionedConverter {
	protected KeyConverter() {
		super(DialogActions.class);
	}
	@Override
	protected void registerVersions(Map factories) {
		// Maps the current version to the path field converter.
		factories.put(PathFieldConverter.VERSION, (Supplier<XStreamFieldConverter>) PathFieldConverter::new);
	}
	protected DialogActions wrap(Object key) {
		return new DialogActions((ViewLevelPath)key);
	}
	protected ViewLevelPath getKey(DialogActions val) {
		return val.path;
	}
	@Override
	public boolean canConvert(@SuppressWarnings("rawtypes") Class type) {
		// Only document paths are handled; other key types are left to other converters.
		return ViewLevelPath.class.equals(type);
	}
	@Override
	protected Object afterUnmarshal(Object val) {
		return getKey((DialogActions)val);
	}
	@Override
	protected Object beforeMarshal(Object path) {
		return wrap(path);
	}
}
