/*
 * Takes one named analytics event with its parameters as a Bundle.
 */
package analytics;

import android.os.Bundle;

public interface AnalyticsLogger {

    void logEvent(String name, Bundle params);
}
