/*
 * Holds the name, ID number, card number and phone that MyDataActivity parses from the reply's
 * data string with Gson. DataBean parcels itself as one JSON string and is rebuilt by Gson on the
 * way back, the same scheme OrderFragmentBean uses.
 */
package zifu.payment.goldbag.zifu.BaseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/** The customer's bank card as the server sends it. */
public class PayBankCard {

    public static class DataBean implements Parcelable {
        private String name;
        private String idNumber;
        /**
         * Kept whole here; masking happens only where it is displayed, through
         * Utils.ChangeToBankCard.
         */
        private String bankNumber;
        private String phone;

        public String getName() {
            return name;
        }

        public String getIdNumber() {
            return idNumber;
        }

        public String getBankNumber() {
            return bankNumber;
        }

        public String getPhone() {
            return phone;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /** Parcelled as its JSON, the form the server sends. */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<DataBean> CREATOR = new Creator<DataBean>() {
            @Override
            public DataBean createFromParcel(Parcel source) {
                return new Gson().fromJson(source.readString(), DataBean.class);
            }

            @Override
            public DataBean[] newArray(int size) {
                return new DataBean[size];
            }
        };
    }
}
