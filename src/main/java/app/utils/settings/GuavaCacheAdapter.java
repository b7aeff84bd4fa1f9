/*
 * Backs a PreferenceStore with a Guava Cache of string keys and values. Reads and snapshots run in
 * runSynchronized, which holds a private lock while the supplier runs; writes, removals and
 * clearing go through runExclusive. SneakyThrows lets these overrides pass on checked failures
 * without declaring them.
 */
package app.utils.settings;

import com.google.common.base.Strings;
import com.google.common.cache.Cache;
import com.google.common.collect.Maps;

import java.util.Map;

import app.utils.ThrowingRunnable2;
import app.utils.ThrowingSupplier;
import lombok.SneakyThrows;

/**
 * An implementation of preference store using guava cache as a backing implementation.
 */
class GuavaCacheAdapter extends PreferenceStore
{
	private final Object lock = new Object();

	final Cache cache;

	GuavaCacheAdapter( final Cache cache )
	{
		super();
		this.cache = cache;
	}

	@Override
	@SneakyThrows
	public void put( final String key, final String value )
	{
		runExclusive( ( ThrowingRunnable2 ) () -> cache.put( key, value ) );
	}

	@Override
	@SneakyThrows
	public String get( final String key )
	{
		// A missing key yields an empty string rather than null.
		return ( String ) runSynchronized( () -> Strings.nullToEmpty( ( String ) cache.getIfPresent( key ) ) );
	}

	@Override
	@SneakyThrows
	public void remove( final String key )
	{
		runExclusive( ( ThrowingRunnable2 ) () -> cache.invalidate( key ) );
	}

	@Override
	@SneakyThrows
	void clear()
	{
		runExclusive( ( ThrowingRunnable2 ) cache::invalidateAll );
	}

	@Override
	@SneakyThrows
	public Map toMap()
	{
		// Copies the cache view into a new HashMap while locked, so the caller gets a snapshot
		// that later puts do not change.
		return ( Map ) runSynchronized( () -> Maps.newHashMap( cache.asMap() ) );
	}

	@Override
	public Object runSynchronized( final ThrowingSupplier runnable ) throws Throwable
	{
		synchronized ( lock )
		{
			return runnable.get();
		}
	}
}
