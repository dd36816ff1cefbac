package device.compat;

import android.os.Build;

public abstract class DeviceSupportChecker {

	// Types 0x8B-0x8E are unsupported on LTMSD/LTFTR00 models and InFocus devices,
	// except type 0x8E on LTMSD05 models.
	public static boolean isSupported(String model, int type) {
		// Every type outside 0x8B–0x8E is supported.
		switch (type) {
		case 0x8B:
		case 0x8C:
		case 0x8D:
		case 0x8E:
			// Any exception, such as a null model, is printed. The case then falls through and
			// returns true.
			try {
				// This check must come before the general LTMSD prefix, which would otherwise
				// reject it.
				if (model.startsWith("LTMSD05") && type == 0x8e) {
					return true;
				}

				if (model.startsWith("LTMSD"))
					return false;
				if (model.startsWith("LTFTR00"))
					return false;

				String brand = Build.BRAND;
				if (brand.contains("InFocus") || brand.equalsIgnoreCase("INFOCUS") || brand.equalsIgnoreCase("infocus")) {
					return false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		default:
			break;

		}
		return true;
	}
}
