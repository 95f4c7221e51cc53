/*
 * Lets the user pick a top-up amount, each paired with bonus points, hands payment off to
 * PayOrderActivity, and after a successful payment credits the account in two server calls. The
 * radio group listener keeps money, points and the two labels in step, and submit starts the
 * payment screen. onActivityResult calls service2.buyMoney and, only once that succeeds,
 * service2.buyPoint. A progress dialog stays up across both calls, and an alert reports which step
 * failed.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solnelix.android.R;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.service.tong.ServiceFinished;

public class BuyMoneyActivity extends BaseTudo {
    private TextView tvAllPrice;
    private TextView tvPoints;
    /**
     * These defaults match the money_50 option, so submitting without touching the radio group
     * sends 50 and 300.
     */
    private int money = 50;
    private int points = 300;
    private RadioGroup rgWay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_money);
        getSupportActionBar().setTitle("充值");
        tvAllPrice = (TextView) findViewById(R.id.allprice);
        tvPoints = (TextView) findViewById(R.id.points);
        rgWay = (RadioGroup) findViewById(R.id.rgWay);

        rgWay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {


                // Each option sets the amount and bonus together; an unknown id keeps the previous
                // pair but still redraws the labels.
                switch (checkedId) {
                    case R.id.money_1:
                        money = 1;
                        points = 5;
                        break;
                    case R.id.money_20:
                        money = 20;
                        points = 100;
                        break;
                    case R.id.money_50:
                        money = 50;
                        points = 300;
                        break;
                    case R.id.money_100:
                        money = 100;
                        points = 800;
                        break;
                    case R.id.money_200:
                        money = 200;
                        points = 2000;
                        break;
                    default:
                        break;
                }
                // The labels show the amount as plain digits and the bonus inside a sentence; for
                // money_20 that is 20 and 100.
                tvAllPrice.setText(money + "");
                tvPoints.setText("额外再赠送" + points + "积分");

            }
        });
    }


    public void submit(View v) {
        Intent intent = new Intent(this, PayOrderActivity.class);
        intent.putExtra("allprice", money);
        // With the defaults, the payment screen title becomes "充值50元(赠送300积分)" and "allprice" is
        // 50.
        intent.putExtra("title", "充值" + money + "元(赠送" + points + "积分)");
        intent.putExtra("way",1);
        // The amount doubles as the request code, for example 100 for the 100 option;
        // onActivityResult reads the money field instead of the code.
        startActivityForResult(intent, money);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, such as a cancelled payment, leaves the screen as it is
        // with no server call.
        if (resultCode == RESULT_OK) {
            // The dialog is final so every nested callback can dismiss it, and each branch below
            // does so once.
            final ProgressDialog mProgressDialog = ProgressDialog.show(BuyMoneyActivity.this, null, getString(R.string.purchase) + "...");
            service2.buyMoney(money, new ServiceFinished() {
                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);

                    // Points are only requested after the money call succeeds, so a failure here
                    // means the balance call already succeeded. That is why the messages below
                    // differ from the outer failure ones.
                    service2.buyPoint(points, new ServiceFinished() {
                        @Override
                        public void onSuccess(Object object) {
                            super.onSuccess(object);
                            mProgressDialog.dismiss();
                            // The screen closes only when the user confirms the success dialog,
                            // returning RESULT_OK to the caller.
                            new AlertDialog.Builder(BuyMoneyActivity.this).setTitle("充值成功").setMessage("祝您生活愉快！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            }).show();
                        }

                        @Override
                        public void onFailed(Result result) {
                            super.onFailed(result);
                            new AlertDialog.Builder(BuyMoneyActivity.this).setTitle("积分到账失败").setMessage("余额充值成功，但是积分充值失败，请联系我们的客服解决").setPositiveButton("立即联系", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The help button opens WalletHelpActivity and leaves this
                                    // screen open underneath.
                                    startActivity(new Intent(BuyMoneyActivity.this, WalletHelpActivity.class));
                                }
                            }).show();
                            mProgressDialog.dismiss();
                        }

                        @Override
                        public void onNotSuccess(StringResult result) {
                            super.onNotSuccess(result);
                            new AlertDialog.Builder(BuyMoneyActivity.this).setTitle("积分到账失败").setMessage("余额充值成功，但是积分充值失败，请联系我们的客服解决").setPositiveButton("立即联系", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(BuyMoneyActivity.this, WalletHelpActivity.class));
                                }
                            }).show();
                            mProgressDialog.dismiss();
                        }
                    });
                }

                @Override
                public void onFailed(Result result) {
                    super.onFailed(result);
                    new AlertDialog.Builder(BuyMoneyActivity.this).setTitle("充值失败").setMessage("请联系我们的客服解决").setPositiveButton("立即联系", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(BuyMoneyActivity.this, WalletHelpActivity.class));
                        }
                    }).show();
                    mProgressDialog.dismiss();
                }

                @Override
                public void onNotSuccess(StringResult result) {
                    super.onNotSuccess(result);
                    new AlertDialog.Builder(BuyMoneyActivity.this).setTitle("充值失败").setMessage("请联系我们的客服解决").setPositiveButton("立即联系", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            startActivity(new Intent(BuyMoneyActivity.this, WalletHelpActivity.class));
                        }
                    }).show();
                    mProgressDialog.dismiss();
                }
            });
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
