/*
 * Defines the startup sequence: run calls onStartup, then onRun, with the same arguments.
 */
package belsaro;

public abstract class AbstractApplication
{
    public void run(String[] args)
    {
        onStartup(args);
        onRun(args);
    }


    protected abstract void onStartup(String[] args);

    protected abstract void onRun(String[] args);
}
