/*
 * Defines a string key-value preference store: subclasses supply put, get, remove, clear, toMap
 * and runSynchronized, and the final methods here layer typed getters and setters on top by
 * converting to and from strings. The static factories choose the backing implementation. Each
 * bind method first attaches a listener that writes the widget's state back to the store on user
 * change, then loads the stored value into the widget.
 */
package app.utils.settings;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;

import java.util.Map;
import java.util.function.Function;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

import app.utils.ThrowingSupplier;
import app.utils.ThrowingRunnable;
import app.utils.ThrowingRunnable2;
import app.utils.TextUtils2;

/**
 * String key/value preference store with typed accessors and SWT widget bindings.
 */
public abstract class PreferenceStore {


    public static PreferenceStore ofMap(Map map) {
        return new MapPreferenceStore(map);
    }

    public static PreferenceStore ofCache(Cache cache) {
        return new GuavaCacheAdapter(cache);
    }

    public static PreferenceStore ofCacheBacked(Cache cache) {
        return new CopyingCacheStore(cache);
    }

    public static PreferenceStore ofTransient() {
        return new TransientStore();
    }

    public abstract Map toMap();

    public abstract void put(String key, String value);

    public abstract String get(String key);

    public abstract void remove(String key);

    abstract void clear();

    public abstract Object runSynchronized(ThrowingSupplier action) throws Throwable;


    /**
     * Wraps a void action so it runs under the same runSynchronized lock as the single reads and
     * writes, letting a sequence of calls happen as one step.
     */
    public final void runExclusive(ThrowingRunnable2 action) throws Throwable {
        runSynchronized(new LockedTask(this,action));
    }

    public final void setObject(String key, final Object obj) {
        this.put(key, TextUtils2.toStringOrEmpty(obj));
    }

    public final String getProperty(String path, String default_) {
        String val = get(path);
        return Strings.isNullOrEmpty(val) ? default_ : val;
    }

    public final int getInt(String key, int default_) {
        try {
            // Any failure lands in the catch and gives the default, for example an empty string
            // from an absent key or text such as "1.5".
            return Integer.parseInt(get(key));
        } catch (Exception e) {
            return default_;
        }
    }

    public final void setInt(String key, int i) {
        put(key, Integer.toString(i));
    }

    public final char getChar(String key, char default_) {
        String val = get(key);
        // Only the first character counts: a stored "yes" reads as 'y'.
        return Strings.isNullOrEmpty(val) ? default_ : val.charAt(0);
    }

    public final void setChar(String key, char c) {
        put(key, Character.toString(c));
    }

    public final boolean getBoolean(String key, boolean default_) {
        String val = get(key);
        // parseBoolean is true only for "true" in any case, so a stored "1" reads as false rather
        // than the default.
        return Strings.isNullOrEmpty(val) ? default_ : Boolean.parseBoolean(val);
    }

    public final void setBoolean(String key, boolean bool) {
        put(key, Boolean.toString(bool));
    }

    public final Object getTransformed(String key, Function parse) {
        String val = get(key);
        return parse.apply(val);
    }

    public final void bindButton(Button button, String key) {
        button.addSelectionListener(new ButtonSelectionListener(this,key,button));
        // The button's current selection is the default, so an unset key leaves the widget as it
        // was.
        boolean value = getBoolean(key, button.getSelection());
        button.setSelection(value);
    }



    public final void bindText(Text text, String key) {
        text.addModifyListener(new TextModifyListener(this, key, text));
        text.setText(get(key));
    }

    public final void bindCombo(Combo combo, String key) {
        combo.addSelectionListener(new ComboSelectionListener(this, key, combo));
        // SWT's select ignores an index outside the item range, so a stale stored index leaves the
        // current selection unchanged.
        combo.select(getInt(key, 0));
    }

}
