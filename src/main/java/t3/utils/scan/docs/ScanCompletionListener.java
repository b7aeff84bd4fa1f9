/*
 * Reports the end of a live scan read to the owning scanner and the result sink. Success unpauses
 * the sink, while interruption or failure pauses it, and every case sets owner.active to true.
 */
package t3.utils.scan.docs;

import t3.utils.schema.SchemaScanHandle;

class ScanCompletionListener implements ReadListener {
	final SchemaScanHandle sink;
	final SchemaScannerMongoDB owner;

	ScanCompletionListener(SchemaScannerMongoDB owner, SchemaScanHandle sink) {
		this.owner = owner;
		this.sink = sink;
	}

	@Override
	public void onSuccess() {
		notifyDone(false);
	}

	@Override
	public void onInterrupted() {
		notifyDone(true);
	}

	@Override
	public void onFailure() {
		notifyDone(true);
	}

	private void notifyDone(boolean done) {
		owner.active = true;
			sink.setPaused(done);
	}
}
