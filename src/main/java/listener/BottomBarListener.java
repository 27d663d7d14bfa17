package listener;

/**
 * Progress of the photo loading in CollageOperationView.
 */
public interface BottomBarListener {

    void onLoadStarted();

    void onLoadFinished();
}
