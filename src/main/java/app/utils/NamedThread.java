/*
 * Creates daemon threads, which do not keep the JVM alive, and gives each name a fixed prefix.
 */
package app.utils;

import java.util.concurrent.ThreadFactory;

public class NamedThread extends Thread {
    public final static String namePrefix = "Acme::";

    public NamedThread(Runnable runnable, String name) {
        super(runnable);
        setName(namePrefix+name);
        setDaemon(true);
    }

    public static ThreadFactory threadFactory(final String name) {
        return new NamedThreadFactory(name);
    }

}
