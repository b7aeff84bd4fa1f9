/*
 * Registers a URL handler factory once at class load, then stores each injected stylesheet text in
 * a shared map keyed by a random URL of the custom protocol and adds that URL to the node's
 * stylesheets.
 */
package t3.utils.gui.popup;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javafx.scene.Parent;

import org.apache.commons.lang3.RandomStringUtils;

import app.utils.UrlHandlerRegistry;

/**
 * Allows the caller to inject CSS styles into UI elements.
 *
 */
public final class CssInjector {
	private CssInjector(){}
	
	private static final InjectProtocolFactory protocolFactory;
	static final Map<String, String> cssMap;
	static{
		protocolFactory = new InjectProtocolFactory();  
		UrlHandlerRegistry.register(protocolFactory);
		cssMap = new ConcurrentHashMap<>();
	}
	
	
	public static void inject(final Parent r, final String cssSheet){
		final String str = randomCssUrl();
		// The sheet is stored before the URL is added, so it can already be found by its key when
		// the node's stylesheets change.
		cssMap.put(str, cssSheet);
		r.getStylesheets().add(str);
	}
	
	private static String randomCssUrl(){
		// Gives a key such as "random-css-inject-protocol:" followed by 30 letters or digits and
		// ".css".
		return PROTOCOL + ":" + RandomStringUtils.randomAlphanumeric(30) + ".css";
	}
	
	/**
	 * Random protcol to handle a css file.
	 */
	final static String PROTOCOL = "random-css-inject-protocol";
}
