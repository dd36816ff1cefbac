package app.net;

/** Checks a Taiwan mobile number as typed: ten digits starting with 09. */
public class PhoneNumberValidator {

    public static boolean isValid(String phoneNumber) {
        return phoneNumber != null && phoneNumber.matches("09\\d{8}");
    }
}
