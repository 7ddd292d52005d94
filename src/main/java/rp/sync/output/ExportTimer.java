/*
 * Drives a listener on a timer: after a start delay it requests an export again and again, with a
 * fixed pause between runs, and after a separate total time it requests one last export, cancels
 * the repetition and shuts the scheduler down. Because the scheduler is then shut down, each timer
 * serves one activation.
 */
package rp.sync.output;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ExportTimer {
	/**
	 * One worker thread, so the repeating task and the stop task never run at the same time.
	 */
	private final ScheduledExecutorService scheduler;
	
	private final long initialDelaySeconds;
	private final long delayBetweenExportsSeconds;
	private final long shutdownAfterSeconds;
	
	private Listener listener;
	
	public ExportTimer(long initialDelaySeconds,
	                   long delayBetweenExportsSeconds,
	                   long shutdownAfterSeconds,
	                   Listener listener)
	{
		this.initialDelaySeconds       = initialDelaySeconds;
		this.delayBetweenExportsSeconds = delayBetweenExportsSeconds;
		this.shutdownAfterSeconds      = shutdownAfterSeconds;
		this.listener                  = listener;
		
		this.scheduler = Executors.newScheduledThreadPool(1);
	}
	
	/**
	 * Example: with delays of 10, 60 and 300, exports run near 10 s, then each 60 s after the
	 * previous run ends, and a final one at 300 s; all delays count from this call.
	 */
	public void activateAlarmThenStop() {
		// run "invokeListener" repeatedly, starting after the initial delay
		final ScheduledFuture<?> soundAlarmFuture = scheduler.scheduleWithFixedDelay(new InvokeExportTask(),
				initialDelaySeconds, delayBetweenExportsSeconds, TimeUnit.SECONDS);

		// after the shutdown delay, export once more, then stop the repetition and the scheduler
		scheduler.schedule(new StopExportTask(soundAlarmFuture), shutdownAfterSeconds, TimeUnit.SECONDS);
	}
	
	private void invokeListener() {
		if (listener != null) {
			listener.onExportRequested();
		}
	}

	private final class InvokeExportTask implements Runnable {
		@Override
		public void run() {
			invokeListener();
		}
	}

	private final class StopExportTask implements Runnable {
		private ScheduledFuture<?> scheduledFuture;

		StopExportTask(ScheduledFuture<?> scheduledFuture) {
			this.scheduledFuture = scheduledFuture;
		}

		@Override
		public void run() {
			try {
				invokeListener();
			} finally {
				// The finally block stops the repetition and the scheduler even if the last
				// listener call throws.
				scheduledFuture.cancel(false);
				scheduler.shutdown();
			}
		}
	}

	public interface Listener {
		void onExportRequested();
	}

}
