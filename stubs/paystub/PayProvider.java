// Stand-in for the payment provider's SDK that the app's own order screen (PayOrderActivity) pays
// through; the sources never name the real provider (only a payment "way", always 1). No money can
// move here: pay answers unpaid unless a test has called setWillPay(true) itself.
package paystub;

public class PayProvider {

    private static boolean willPay = false;

    /**
     * For tests only: whether the following payments go through.
     */
    public static void setWillPay(boolean pay) {
        willPay = pay;
    }

    /**
     * Pays an order of allPrice yuan titled title by payment way way; true when it is paid.
     */
    public boolean pay(String title, int allPrice, int way) {
        return willPay;
    }
}
