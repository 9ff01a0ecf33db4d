/*
 * Models one order as Gson reads it from the server's JSON, matching fields by name. DataBean is
 * Parcelable so MainActivity can pass a tapped order on in a Bundle. It crosses the parcel as a
 * single JSON string and is rebuilt by Gson into a new instance, so every field Gson serialises
 * survives the trip.
 */
package zifu.payment.goldbag.zifu.BaseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** An order as the server sends it. */
public class OrderFragmentBean {

    /**
     * Fields have getters only, so Gson sets them by reflection. Their names must match the
     * reply's keys exactly, including detentionMoeny as spelled.
     */
    public static class DataBean implements Parcelable {
        private int id;
        private String orderNumber;
        private String createTime;
        private String equipmentName;
        private double sellPrice;
        private String bankNumber;
        private int leaseTime;
        private double accountAmount;
        private String overdueTime;
        private double buyBackPrice;
        /**
         * Used by MainActivity as an index into the order_status string array; the tests cover
         * statuses 0 to 7.
         */
        private int orderStatus;
        private String rejectReason;
        private int rejectType;
        private int overdue;
        private String interest;
        private String serviceCharge;
        private double detentionMoeny;

        public int getId() {
            return id;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public String getCreateTime() {
            return createTime;
        }

        public String getEquipmentName() {
            return equipmentName;
        }

        public double getSellPrice() {
            return sellPrice;
        }

        public String getBankNumber() {
            return bankNumber;
        }

        public int getLeaseTime() {
            return leaseTime;
        }

        public double getAccountAmount() {
            return accountAmount;
        }

        public String getOverdueTime() {
            return overdueTime;
        }

        public double getBuyBackPrice() {
            return buyBackPrice;
        }

        public int getOrderStatus() {
            return orderStatus;
        }

        public String getRejectReason() {
            return rejectReason;
        }

        public int getRejectType() {
            return rejectType;
        }

        public int getOverdue() {
            return overdue;
        }

        public String getInterest() {
            return interest;
        }

        public String getServiceCharge() {
            return serviceCharge;
        }

        public double getDetentionMoeny() {
            return detentionMoeny;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** Parcelled as its JSON, the form the server sends. */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writing one string keeps this method and createFromParcel in step without listing
            // fields. A new field needs no change here as long as Gson can serialise it.
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                // Reads back the single string written above and lets Gson restore every field
                // from it.
                return new Gson().fromJson(source.readString(), DataBean.class);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
