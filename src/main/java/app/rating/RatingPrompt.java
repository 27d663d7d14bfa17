/*
 * Decides whether to show a rating dialog. Counters and answers are kept as strings in the
 * rate_pics preferences, and one static dialog is shared by every method. Each call counts; from
 * the threshold on, a Like dialog appears unless the user declined or already liked. The other
 * methods record answers and close the dialog.
 */
package app.rating;

import android.app.Activity;
import android.content.Context;

import app.dialog.RatingDialog;
import util.PrefsUtil;
import app.store.StoreLauncher;

public class RatingPrompt {
	private static int threshold = 5;
	private static RatingDialog dialog;

	public static boolean maybeShowRatingDialog(Context context,RatingCallback callback) {
			String value = PrefsUtil.getString(context,"rate_pics", "keyusecount");
			value = value == null?"0":value;
			int count = 0;
			try {
				// A stored value that is not a number leaves count at 0, so the counter restarts
				// at 1.
				count = Integer.valueOf(value);
			} catch (Exception e) {
			}
			PrefsUtil.putString(context,"rate_pics", "keyusecount", String.valueOf(++count));
			// With the default threshold of 5, a stored 4 becomes 5 and passes; the count is saved
			// before this check, so it grows on every call.
			if(count < threshold)return false;
			if(isNotLiked(context)){ dialog = null; return false;}
			// Once liked is true, both branches leave the dialog null, so nothing is shown
			// whatever the rated flag holds.
			if(!isLiked(context)){
				dialog = new RatingDialog(context, RatingDialog.RatingType.Like, callback);
			}else {
				if(!isRated(context)){
					dialog = null;
				}else dialog = null;
			}
			if(dialog == null) return false;
			// The cast requires the context to be an Activity whenever a dialog was created.
			if((Activity)context != null)dialog.show();
		return true;
	}

	public static void dismissDialog()
	{
		if(dialog != null) dialog.cancel();
		dialog = null;
	}

	/**记录已反馈
	 */
	public static void onFeedbackGiven(Context context,RatingCallback callback)
	{
		PrefsUtil.putString(context,"rate_pics", "feedbacked", "true");
		callback.onFeedback();
		dismissDialog();
	}

	/**记录稍后
	 */
	public static void onRemindLater(Context context)
	{
		PrefsUtil.putString(context,"rate_pics", "latered", "true");
		dismissDialog();
	}

	public static void markLiked(Context context) {
        PrefsUtil.putString(context,"rate_pics", "liked", "true");
	}

	public static boolean isLiked(Context context)
	{
		String value = PrefsUtil.getString(context,"rate_pics", "liked");
		// On first read the flag is stored as false; the other two readers do the same.
		if(value == null) {
			PrefsUtil.putString(context,"rate_pics", "liked", "false");
			value = "false";
		}
		return Boolean.valueOf(value);
	}

	public static void markNotLiked(Context context) {
		PrefsUtil.putString(context,"rate_pics", "notLiked", "true");
	}

	public static boolean isNotLiked(Context context)
	{
		String value = PrefsUtil.getString(context,"rate_pics", "notLiked");
		if(value == null){
			PrefsUtil.putString(context,"rate_pics", "notLiked", "false");
			value = "false";
		}

		return Boolean.valueOf(value);
	}

	public static void markRated(Context context)
	{
        PrefsUtil.putString(context,"rate_pics", "rated", "true");
		StoreLauncher.openStorePage(context, context.getPackageName());
		dismissDialog();
	}

	public static boolean isRated(Context context)
	{
		String value = PrefsUtil.getString(context,"rate_pics", "rated");
		if(value == null) {
			PrefsUtil.putString(context,"rate_pics", "rated", "false");
			value = "false";
		}
		return Boolean.valueOf(value);
	}

	public static void setThreshold(int threshold) {
		RatingPrompt.threshold = threshold;
	}
}
