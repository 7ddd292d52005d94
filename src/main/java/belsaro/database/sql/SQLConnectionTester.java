/*
 * Checks whether the injected DataSource yields a valid connection. It can check once on demand,
 * or repeatedly on a background thread that reports each result to a listener and sleeps between
 * checks. The listener and refresh time should be set before runBackgroundTask. The loop calls the
 * listener directly and sleeps sleepTime milliseconds, which defaults to 0.
 */
package belsaro.database.sql;

import com.google.inject.Inject;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

public class SQLConnectionTester {

    private DataSource source;
    private BackgroundTask backgroundTask;

    @Inject
    SQLConnectionTester(DataSource source) {
        this.source = source;
        this.backgroundTask = new BackgroundTask();
    }

    public boolean checkConnection() {
        try (Connection conn = source.getConnection()) {
            // isValid waits up to 2 seconds. Any SQLException, including a failure to obtain a
            // connection, reports false.
            return conn.isValid(2);
        } catch (SQLException e) {
            return false;
        }
    }

    public void runBackgroundTask() {
        // The task is a single Thread created in the constructor, so it can be started only once;
        // a second call throws IllegalThreadStateException.
        backgroundTask.start();
    }

    public void endBackgroundTask() {
        backgroundTask.interrupt();
    }

    public void setResultListener(ResultListener listener) {
        backgroundTask.listener = listener;
    }

    public void setRefreshTime(int sleepTime) {
        backgroundTask.setSleepTime(sleepTime);
    }

    public interface ResultListener {
        void onResult(boolean result);
    }

    private class BackgroundTask extends Thread {
        int sleepTime;
        ResultListener listener;

        public void setSleepTime(int sleepTime) {
            this.sleepTime = sleepTime;
        }

        public void setResultListener(ResultListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            while (!Thread.interrupted()) {
                listener.onResult(checkConnection());

                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // restore the flag so the loop ends
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

}
