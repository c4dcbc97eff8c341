// Stand-in for the sucho place picker's result (not the real library): the picked place's coordinates and addresses.
package com.sucho.placepicker;

import android.location.Address;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AddressData implements Parcelable {
    private final double latitude, longitude;
    private final List<Address> addressList;

    public AddressData(double latitude, double longitude, List<Address> addressList) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addressList = addressList;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public List<Address> getAddressList() { return addressList; }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeTypedList(addressList);
    }

    public static final Creator<AddressData> CREATOR = new Creator<AddressData>() {
        @Override
        public AddressData createFromParcel(Parcel in) {
            double latitude = in.readDouble(), longitude = in.readDouble();
            ArrayList<Address> addresses = new ArrayList<>();
            in.readTypedList(addresses, Address.CREATOR);
            return new AddressData(latitude, longitude, addresses);
        }

        @Override
        public AddressData[] newArray(int size) { return new AddressData[size]; }
    };
}
