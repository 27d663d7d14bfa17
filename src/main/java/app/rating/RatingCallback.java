/*
 * Callback interface with one no-argument method, onFeedback, returning nothing.
 */
package app.rating;

public interface RatingCallback {
    void onFeedback();
}
