/*
 * Names each new thread with the prefix, a space and an underscore, followed by a counter starting
 * at 0, such as "io _0".
 */
package app.utils;

import java.util.concurrent.ThreadFactory;

class NamedThreadFactory implements ThreadFactory {
	
	final String prefix;
	private int count;
	
	NamedThreadFactory(String prefix) {
		this.prefix = prefix;
		count = 0;		
	}
	
	@Override
	public Thread newThread(Runnable r) {
		return new NamedThread(r, prefix + " _" + count++);
	}
	
};
