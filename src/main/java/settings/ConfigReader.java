package settings;

/**
 * The DeviceType a LoadService URL request names for one of the app's services. Every service
 * (channel_data_service and the rest) is asked with the platform's own device type, so the name
 * selects nothing yet.
 */
public class ConfigReader {

    public static String get(String deviceType, String serviceName) {
        return deviceType;
    }
}
