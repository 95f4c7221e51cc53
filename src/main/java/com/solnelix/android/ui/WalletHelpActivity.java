/*
 * Shows a static help screen: the layout carries the support text, and the action bar is titled
 * with the wallet-help string.
 */
package com.solnelix.android.ui;

import android.os.Bundle;

import com.solnelix.android.R;

/**
 * Wallet help (联系客服): how to reach customer support about a top-up, a withdrawal or a paid
 * message.
 */
public class WalletHelpActivity extends Base {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet_help);
		getSupportActionBar().setTitle(R.string.wallet_help);
	}
}
