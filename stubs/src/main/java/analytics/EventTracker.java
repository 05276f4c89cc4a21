// Stand-in for the analytics SDK's entry point: hands out the one tracker client of the process.
package analytics;

public final class EventTracker {
    private static final EventTrackerClient client = new EventTrackerClient();

    private EventTracker() {
    }

    public static EventTrackerClient getInstance() {
        return client;
    }
}
