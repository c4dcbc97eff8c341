/*
 * Groups the app's fixed strings, numbers and indices as enums nested in one object, so callers
 * refer to them as KEnum.X.Y. Most entries carry a value, text, key or index field holding the
 * literal that code compares or sends, since entry names and literals often differ in case or
 * spelling. Three enums, Operator, LoginType and VasType, add a companion fromString that maps a
 * literal back to its entry without regard to case.
 */
package com.dorvevik.tonicapp.shared.Constant

object KEnum {
    /**
     * Values mix lowercase, camel case and a capitalised VideoAppointment, so any exact match
     * depends on the case written here.
     */
    enum class DeepLink(val value: String) {
        Mytonic("mytonic"), Drvideochat("drvideochat"), Gift("gift"),
        MEDICAL_DEVICE("medicalDevice"), HOME_DIAGNOSTICS("homeDiagnostics"), VideoAppointment("VideoAppointment"),Offer("offer");
    }

    enum class PaymentStatus(val value: String)
    {
        Accepted("ACCEPTED"),Rejected("REJECTED"),Cancled("CANCELLED")
    }

    enum class PartnerType(val value: String){
        Hospital("hospital"), Diagnostics("diagnostics"), Pharmacy("pharmacy"), Lifestyle("lifestyle")
    }
    /**
     * Holds the same four categories as PartnerType but with capitalised values, so the two are
     * not interchangeable where the string itself matters.
     */
    enum class DiscountType(val value: String){
        Hospital("Hospital"), Diagnostics("Diagnostics"), Pharmacy("Pharmacy"), Lifestyle("Lifestyle")
    }

    enum class SpecialityType(val value: String) {
        Gastroenterology("Gastroenterology"), Cardiology("Cardiology"), Dental("Dental"), Diabetes("Diabetes")
    }


    /**
     * OrgCode and ChannelType name the same three entries with different literals, so each literal
     * must be read from its own enum.
     */
    enum class OrgCode(val value: String) {
        TONIC("TON"), METONIC("MLT"), TELENOR_HEALTH("TOS")
    }

    enum class Vendor(val value: String)
    {
        BANGLAMEDS("BMD"),THYROCARE("TRC")

    }

    // Flavors
    enum class Flavor{
        metlife, tonic, th
    }

    enum class Gender(val value: String)
    {
        Male("male"),Female("female"),Any("any")

    }

    enum class GiftValueType(val value: String)
    {
        FixedAmount("FixedAmount"),Percentage("Percentage")

    }

    enum class DiscountAction(val value: String)
    {
        VideoBooked("VideoBooked"),VideoCompleted("VideoCompleted")

    }
    enum class Speciality(val value: String)
    {
        GeneralPhysician("GENERAL_PHYSICIAN")
    }

    enum class Operator(val text: String) {
        GP("GP"), NON_GP("NON_GP");

        companion object {

            /**
             * Scans entries in declaration order and returns the first whose text equals the input
             * ignoring case, so "non_gp" gives NON_GP; any other string, including an empty one,
             * gives null.
             */
            fun fromString(text: String): Operator? {
                for (value in values()) {
                    if (text.equals(value.text, ignoreCase = true)) {
                        return value
                    }
                }

                return null
            }
        }
    }

    enum class LoginType(val text: String) {
        GP("GP"), AccountKit("AccountKit"), Otp("Otp");

        companion object {

            /**
             * Uses the same case-insensitive scan, so "otp" and "OTP" both give Otp, and an
             * unknown login type gives null instead of throwing.
             */
            fun fromString(text: String): LoginType? {
                for (value in values()) {
                    if (text.equals(value.text, ignoreCase = true)) {
                        return value
                    }
                }

                return null
            }
        }
    }

    enum class FixedDeliveryFee(val value: Float) {
        DHAKA(30f), OTHER(80f)
    }

    enum class ChannelType(val value: String) {
        METONIC("METONICAPP"), TONIC("APP"), TELENOR_HEALTH("TELENOR_HEALTH")
    }

    enum class SharedPrefKey(val key: String) {
        NOTIFICATION("Notifications"), UNREAD_NOTIFICATION_COUNT("unread")
    }

    enum class VasType(val text: String){
        MEDICINE_DELIVERY("MEDICINE_DELIVERY"),
        MEDICINE("MEDICINE"),
        MEDICAL_DEVICE("MEDICAL_DEVICE"),
        HOME_DIAGNOSTICS("HOME_DIAGNOSTICS"),
        DIABETES_CHECK("DIABETES_CHECK"),
        VIDEO_CONSULT("VIDEO_CONSULT"),
        TONIC_PACKAGE("TONIC_PACKAGE"),
        HEALTH_SCREENING("HEALTH_SCREENING");


        companion object {

            /**
             * A string with spaces in place of underscores, such as "video consult", gives null.
             */
            fun fromString(text: String): VasType? {
                for (value in values()) {
                    if (text.equals(value.text, ignoreCase = true)) {
                        return value
                    }
                }

                return null
            }
        }

    }

    /**
     * Each index is set per entry rather than taken from the ordinal, and the two screen enums
     * give a feature different indices: CHAT_DOCTOR is 2 here but 1 in MetonicHomeActivity.
     */
    enum class DorveVikActivity(val index: Int) {
        CALL_DOCTOR(0), VIDEO_CALL(1), CHAT_DOCTOR(2), HEALTH_MART(3), DIAGNOSTIC_HOME(4),MEMBERSHIP_PACKAGE(5),DOCTOR_APPOINMENT(6),HEALTH_BUNDLE(7),GET_DISCOUNT(8)
    }

    enum class MetonicHomeActivity(val index: Int) {
        CALL_DOCTOR(0), CHAT_DOCTOR(1), VIDEO_CALL(2), BOOK_APPOINTMENT(3), FIND_DISCOUNT(4), HEALTH_MART(5)
    }
}
