/*
 * Installs one JVM-wide URL handler factory that asks every registered factory for a protocol.
 * Factories are held weakly, so one drops out once nothing else references it.
 */
package app.utils;

import java.net.URL;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicReference;

public final class UrlHandlerRegistry {

	private static Map<URLStreamHandlerFactory, Object> factories = Collections.synchronizedMap( new WeakHashMap<>() );

	static {
		// the last registered factory that handles the protocol wins
		URL.setURLStreamHandlerFactory(name -> {
			AtomicReference<URLStreamHandler> handlerRef = new AtomicReference<>();
			factories.forEach( (factory, value) -> {
				URLStreamHandler handler = factory.createURLStreamHandler( name );
				if (handler != null)
					handlerRef.set( handler );
			} );
			return handlerRef.get();
		});
	}

	public static void register( URLStreamHandlerFactory factory ) {
		// The map is used as a set, so registering the same factory twice keeps one entry.
		factories.put( factory, null );
	}
	
}
