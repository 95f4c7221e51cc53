/*
 * Shows an order's title and price from the intent extras and lets the user pay once, through
 * PayProvider. The result is set and the screen closes after that single attempt.
 */
package com.solnelix.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solnelix.android.R;

import paystub.PayProvider;

/**
 * Payment screen. Extras: "allprice" the order's price in yuan, "title" what is bought, "way" the
 * payment way. Shows the order; pay(v) pays it through the payment provider. The result is
 * RESULT_OK only when the order was paid, RESULT_CANCELED otherwise.
 */
public class PayOrderActivity extends Base {
	private int allPrice;
	private String title;
	private int way;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_order);
		getSupportActionBar().setTitle(R.string.purchase);
		allPrice = getIntent().getIntExtra("allprice", 0);
		title = getIntent().getStringExtra("title");
		// Payment way 1 is used when the extra is missing.
		way = getIntent().getIntExtra("way", 1);
		((TextView) findViewById(R.id.title)).setText(title);
		((TextView) findViewById(R.id.allprice)).setText(allPrice + "");
	}

	public void pay(View view) {
		// pay reports whether the order was paid; either way the result is set and the screen
		// closes, so a failed payment needs the screen opened again.
		if (new PayProvider().pay(title, allPrice, way)) {
			setResult(RESULT_OK);
		} else {
			Toast.makeText(this, R.string.pay_not_paid, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
