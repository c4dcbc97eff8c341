package com.dorvevik.tonicapp.shared.Constant;

/**
 * Constants the screens send to the server or pass between screens. Each {@code text} equals the
 * constant's name.
 */
public final class K {

    private K() {
    }

    public enum GiftType {
        MEDICAL_DEVICE, MEDICINE_DELIVERY, VIDEO_CONSULT;

        public final String text = name();
    }

    public enum DiscountValueType {
        Percentage, FixedAmount;

        public final String text = name();
    }

    public enum IdType {
        NID, SMART_CARD
    }

    public enum PaymentFrom {
        bkash, ipay
    }

    public enum PaymentMode {
        DOB
    }

    public enum BkashIntent {
        sale
    }
}
