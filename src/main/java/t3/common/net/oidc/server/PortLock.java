/*
 * Thin wrapper over a ReentrantLock that lets a release be tried without throwing when the current
 * thread isn't the holder.
 */
package t3.common.net.oidc.server;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class PortLock {
	private final ReentrantLock lock = new ReentrantLock();

	public boolean tryLock(int time, TimeUnit unit) throws InterruptedException {
		return lock.tryLock(time, unit);
	}

	public void unlockIfHeld() {
		if (lock.isHeldByCurrentThread()) {
			lock.unlock();
		}
	}
}
