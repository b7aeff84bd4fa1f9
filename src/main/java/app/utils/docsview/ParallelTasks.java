package app.utils.docsview;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

import org.apache.commons.math3.util.Pair;

/**
 * Runs a list of (event, task) pairs one after another as a single task. Progress and status
 * follow whichever task is current.
 */
public class ParallelTasks
        implements RunnableTask {

   /**
    * The queue holds pairs of event and task; the head is the next one to run.
    */
   private Queue pendingTasks;
   private DocsViewEvent firstTask;
   private DocsViewEvent currentTask;

   private RunnableTask runningTask;
   private boolean finished = false;
   private WorkerProgressMonitor taskRunner;
   /**
    * It starts with no permits, so run blocks until track releases one.
    */
   private Semaphore startSignal = new Semaphore(0);


   public ParallelTasks(List tasks) {
      pendingTasks = Lists.newLinkedList();
      tasks.forEach(pendingTasks::add);
      // The first pair is taken here, so runningTask is never null after construction; an empty
      // list throws.
      firstTask = advanceChain();
      
      if(firstTask == null) 
         throw new IllegalArgumentException("BackgroundTask chain can't be empty");
   }

   
   private DocsViewEvent advanceChain() {
      if(pendingTasks.isEmpty()) {
         return null;
      } else {
         // peek and then poll read the same head, so the event and the task come from one pair.
         currentTask = (DocsViewEvent) ( (Pair) pendingTasks.peek()).getFirst();
         runningTask = (RunnableTask) ( (Pair) pendingTasks.poll()).getSecond();
         
         // Before track is called there is no monitor, so the first advance in the constructor
         // only records the task.
         if(taskRunner != null)
            taskRunner.setProgressInfo(currentTask);
         
         return currentTask;
      }
   }

   public void track(StatusSink statusSink, Future future) {
      // Each call creates a new monitor and adds a permit.
      taskRunner = WorkerProgressMonitor.monitor(statusSink, this, future, firstTask );
      taskRunner.setProgressInfo(firstTask);
      startSignal.release();
   }

   @Override
   public void run() {
      try {
         // Blocks until track() has created the progress monitor. If interrupted while waiting,
         // run returns without running any task.
         startSignal.acquire();
      } catch (InterruptedException e) {
         return;
      }
      
      // The do-while runs the task taken in the constructor first; each advance then switches to
      // the next pair.
      do {
         runningTask.run();
      } while(advanceChain() != null);
   }

   @Override
   public boolean isStarted() {
      // finished is sticky. Once any task in the chain reports started, this stays true.
      finished |= runningTask.isStarted();
      return finished;
   }

   @Override
   public boolean isFinished() {
      // The chain is complete only when the current task is complete and nothing is pending.
      return runningTask.isFinished() && pendingTasks.isEmpty();
   }

   @Override
   public void cancel() {
      // Only the current task is cancelled; the pending ones are dropped without running.
      runningTask.cancel();
      // Clearing the queue makes run's loop stop after the current task returns.
      pendingTasks.clear();
   }

   @Override
   public long getTotalSize() {
      // the running task reports the progress
      return runningTask.getTotalSize();
   }
   
   @Override
   public long getProcessedSize() {
      // the running task reports the progress
      return runningTask.getProcessedSize();
   }
}
