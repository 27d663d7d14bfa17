/*
 * A single callback that receives a named event together with its origin and a Bundle of
 * parameters.
 */
package connector;

import android.os.Bundle;

public interface EventConnector {

    void logEvent(String origin, String name, Bundle params);
}
