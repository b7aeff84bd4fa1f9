package app.utils.docsview;

import java.util.Map;
import java.util.function.Supplier;

import app.utils.DefaultTarget;
import app.utils.WrapperConverter;

/**
 * Converts document path keys by wrapping them in dialog actions and unwrapping them back.
 */
class KeyConverter extends WrapperConverter {
	protected KeyConverter() {
		super(DialogActions.class);
	}
	@Override
	protected void registerDefaults(Map targetDefaults) {
		// Maps the default version to a view menu supplier.
		targetDefaults.put(ViewMenu.DEFAULT_VERSION, (Supplier<DefaultTarget>) ViewMenu :: new);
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
	protected Object unwrapKey(Object val) {
		return getKey((DialogActions)val);
	}
	@Override
	protected Object wrapKey(Object path) {
		return wrap(path);
	}
}
