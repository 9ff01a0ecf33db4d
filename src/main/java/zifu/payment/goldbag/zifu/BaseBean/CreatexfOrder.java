/*
 * A read-only holder for a repayment order's number and amount, both kept as text. With no
 * setters, only reflection such as Gson's can fill it.
 */
package zifu.payment.goldbag.zifu.BaseBean;

/** A bank-card repayment order as the server creates it. */
public class CreatexfOrder {

    public static class DataBean {
        private String orderNumber;
        private String amount;

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getAmount() {
            return amount;
        }
    }
}
