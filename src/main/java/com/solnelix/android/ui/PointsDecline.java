/*
 * Builds and shows, from any Context, a themed alert whose message is the caller's text and whose
 * three buttons each start one points screen. Pressing any of them also closes the dialog.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextThemeWrapper;

import com.solnelix.android.R;

/**
 * Dialog shown when the user has too few points: tells why, then offers to buy points
 * (BuyPointsActivity), to get free points (AdsForPointActivity) or to earn them on the points page
 * (PointsActivity, daily sign-in).
 */
public class PointsDecline {

	/**
	 * context is final because the button listeners use it after showDecline has returned, at the
	 * time a button is pressed. The intents carry no flags, so each screen starts as a plain
	 * launch from that context.
	 */
	public static void showDecline(final Context context, String message) {
		new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom))
				.setMessage(message)
				.setPositiveButton(R.string.buy_points, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, BuyPointsActivity.class));
					}
				})
				.setNeutralButton(R.string.ylp_free_points, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, AdsForPointActivity.class));
					}
				})
				.setNegativeButton(R.string.earn_free_points, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(context, PointsActivity.class));
					}
				}).show();
	}
}
