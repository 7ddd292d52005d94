package rp.sync.input;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import view.MainWindow;

/**
 * The input side's twin of {@link rp.sync.output.ExportTimer}: fires repeatedly, once more at the
 * stop time, then shuts itself down. Each firing calls back the main window set in
 * {@link #mainWindow}, as {@link rp.ServerLog} does, so that the log shows its newest lines.
 */
public final class ImportTimer {
	/**
	 * The window called back on each firing. With none set the timer still runs and stops on
	 * schedule, but does nothing.
	 */
	public static MainWindow mainWindow;

	private final ScheduledExecutorService scheduler;

	private final long initialDelaySeconds;
	private final long delayBetweenImportsSeconds;
	private final long shutdownAfterSeconds;

	public ImportTimer(long initialDelaySeconds,
	                   long delayBetweenImportsSeconds,
	                   long shutdownAfterSeconds)
	{
		this.initialDelaySeconds        = initialDelaySeconds;
		this.delayBetweenImportsSeconds = delayBetweenImportsSeconds;
		this.shutdownAfterSeconds       = shutdownAfterSeconds;

		this.scheduler = Executors.newScheduledThreadPool(1);
	}

	public void activateAlarmThenStop() {
		final ScheduledFuture<?> future = scheduler.scheduleWithFixedDelay(this::fire,
				initialDelaySeconds, delayBetweenImportsSeconds, TimeUnit.SECONDS);

		scheduler.schedule(() -> {
			fire();
			future.cancel(false);
			scheduler.shutdown();
		}, shutdownAfterSeconds, TimeUnit.SECONDS);
	}

	private void fire() {
		if (mainWindow != null) {
			mainWindow.scrollLogAreaToBottom();
		}
	}
}
