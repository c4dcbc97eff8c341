package com.dorvevik.tonicapp.ux.Activity;

import android.app.Application;

import com.dorvevik.tonicapp.shared.Constant.KEnum;
import com.dorvevik.tonicapp.shared.helper.GetCallCenterNumber;
import com.dorvevik.tonicapp.shared.model.User;
import com.jakewharton.threetenabp.AndroidThreeTen;

/**
 * The application: holds the member's operator and the customer care number that the screens
 * dial. Both start from the stored user, so they are set however the app is started; the splash
 * refreshes them after sign-in.
 */
public class TonicApplication extends Application {
    public static TonicApplication tonicApplication;

    private String operator;
    private String customerCareNumber;

    @Override
    public void onCreate() {
        super.onCreate();
        tonicApplication = this;
        AndroidThreeTen.init(this);
        User user = User.getSharedPreferencesUser(this);
        setOperator(user != null && user.operator != null ? user.operator : KEnum.Operator.GP.getText());
        setCustomerCareNumber(GetCallCenterNumber.withUser(this, operator));
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public String getCustomerCareNumber() {
        return customerCareNumber;
    }

    public void setCustomerCareNumber(String customerCareNumber) {
        this.customerCareNumber = customerCareNumber;
    }
}
