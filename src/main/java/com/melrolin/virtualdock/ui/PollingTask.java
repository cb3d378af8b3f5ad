package com.melrolin.virtualdock.ui;

/**
 * Sends the keys and pointer moves queued on a KeyInjector every 20 ms. It marks the injector
 * when it is created, so startInjection starts no second thread; KeyInjector.resume() clears the
 * mark and ends the loop.
 */
final class PollingTask implements Runnable
{
    final KeyInjector injector;

    PollingTask(KeyInjector injector)
    {
        this.injector = injector;
        // The mark is set here, on the creating thread, so it is already set before the polling
        // thread starts.
        KeyInjector.setInjecting(injector, true);
    }

    public final void run()
    {
        while (KeyInjector.isInjecting(injector)) {
            KeyInjector.flushKeysOf(injector);
            KeyInjector.flushPointersOf(injector);
            try {
                // Flushes every 20 ms; an interrupt ends the loop.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
