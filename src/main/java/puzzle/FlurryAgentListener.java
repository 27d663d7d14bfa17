package puzzle;

import java.util.Map;

public interface FlurryAgentListener {
    void logEvent(String event, Map<String, String> params);
}
