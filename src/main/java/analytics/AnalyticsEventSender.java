/*
 * Forwards each analytics event to an EventConnector, always tagging it with the fixed origin
 * string "clx"; the event name and bundle pass through unchanged.
 */
package analytics;

import android.os.Bundle;

import connector.EventConnector;

public class AnalyticsEventSender implements AnalyticsLogger {
    private final EventConnector analyticsConnector;

    public AnalyticsEventSender(EventConnector analyticsConnector) {
        this.analyticsConnector = analyticsConnector;
    }

    @Override
    public void logEvent(String event, Bundle bundle) {
        analyticsConnector.logEvent("clx", event, bundle);
    }
}
