/*
 * Holds the progress and outcome of one run tied to a ComparisonConfig: start and end times,
 * version, sequence and pending counters, a running flag, processed and total counts, a history
 * list, and the run's items, field selections and results. Items and field selections are stored
 * as unmodifiable copies, while results and history are kept as the references passed in. Times,
 * items, field sets and results stay null until set, and the counters start at zero.
 */
package app.compare;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SyncStatus
{
  private Instant startTime;
  private Instant endTime;

  private long lastVersion = 0;
  private long sequence = 0;
  private long pending = 0;
  private boolean running;

  /**
   * Starts as an empty list; setHistory replaces the reference without copying, so later changes
   * to the caller's list show here.
   */
  private List history = new LinkedList<>();

  private final ComparisonConfig poller;
  private List items;
  private Set includedFields;

  private Set excludedFields;
  private Collection results;
  private long processed;
  private long total;

  public SyncStatus(ComparisonConfig poller) {
    this.poller = poller;
  }

  public void setItems(List items) {
    // Copying before wrapping keeps later changes to the caller's list from showing here, and
    // callers of getItems cannot modify it. A null list throws NullPointerException.
    this.items = Collections.unmodifiableList(new ArrayList(items));
  }

  public void setIncludedFields(Set fields) {
    // LinkedHashSet keeps the caller's iteration order in the copy.
    this.includedFields = Collections.unmodifiableSet(new LinkedHashSet(fields));
  }

  public void setResults(Collection items) {
    // Stored without copying, unlike the items and field sets.
    this.results = items;
  }

  public Collection getResults() {
    return this.results;
  }

  public void setExcludedFields(Set fields) {
    this.excludedFields = Collections.unmodifiableSet(new LinkedHashSet(fields));
  }

  public ComparisonConfig getPoller() {
    return this.poller;
  }

  public List getItems() {
    return this.items;
  }

  public Set getIncludedFields() {
    return this.includedFields;
  }

  public Set getExcludedFields() {
    return this.excludedFields;
  }

  public long getProcessed() {
    return this.processed;
  }

  public void setProcessed(long count) {
    this.processed = count;
  }

  public long getTotal() {
    return this.total;
  }

  public void setTotal(long count) {
    this.total = count;
  }

  public Instant getStartTime() {
    return this.startTime;
  }

  public void setStartTime(Instant time) {
    this.startTime = time;
  }

  public Instant getEndTime() {
    return this.endTime;
  }


  public void setEndTime(Instant time) {
    this.endTime = time;
  }

  public long getLastVersion() {
    return this.lastVersion;
  }

  public void setLastVersion(long version2) {
    this.lastVersion = version2;
  }

  public long getSequence() {
    return this.sequence;
  }

  public void setSequence(long sequence) {
    this.sequence = sequence;
  }

  public boolean isRunning() {
    return this.running;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public long getPending() {
    return this.pending;
  }

  public void setPending(long pending) {
    this.pending = pending;
  }

  public List getHistory() {
    return this.history;
  }

  public void setHistory(List history) {
    this.history = history;
  }
}
