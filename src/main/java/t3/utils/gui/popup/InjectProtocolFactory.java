/*
 * Returns one shared stream handler for the injector's protocol and null for any other, leaving
 * other protocols to the default handlers.
 */
package t3.utils.gui.popup;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

class InjectProtocolFactory implements URLStreamHandlerFactory {
	
	URLStreamHandler handler = new ProtocolStreamHandler(this);
	@Override
	public URLStreamHandler createURLStreamHandler(final String protocol) {
		if(CssInjector.PROTOCOL.equals(protocol))
			return handler;
		else 
			return null;
	}

}
