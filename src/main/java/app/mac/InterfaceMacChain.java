/*
 * Reads the device's MAC from its network interfaces. resolveMac returns a saved "eth0" value if
 * there is one. Otherwise it tries eth0, usbnet0 and usb0 in that order, first through
 * readInterfaceMac and then through the interface's sysfs address file with whitespace removed. It
 * returns the first value that isValidMac accepts and otherwise delegates to queryNext. loadAsync
 * runs the same lookup synchronously on the calling thread and reports any non-empty result as
 * "eth0", including one that came from a later element's resolveMac.
 */
package app.mac;

import com.normedex.lib.utils.Log;

class InterfaceMacChain extends MacChain {

    @Override
    public String resolveMac(String szDevicePath) {
        String clsName = "MacChainHardware";
        String mac_address = readSavedMac("eth0");

        if (mac_address != null && !mac_address.equals("")) {
            return mac_address;
        }

        String temp = "/sys/class/net/eth0/address";
        boolean isValidMac;

        // readInterfaceMac returns an uppercase form without colons, or null when the interface is
        // absent or has no hardware address.
        mac_address = readInterfaceMac("eth0");
        isValidMac = MacChain.isValidMac(mac_address);

        if (isValidMac) {
            Log.e(clsName, "getMacAddressSync INTERFACE_ETH0 success, mac = " + mac_address);
            return mac_address;
        } else {
            Log.c(clsName, "getMacAddressSync INTERFACE_ETH0 fail, mac = " + mac_address);

            try {
                // A read failure keeps the earlier, already rejected value, so the check below
                // fails again. A successful read is returned in the file's own format; e.g.
                // "aa:bb:cc:dd:ee:ff" passes because isValidMac normalizes it, but it is returned
                // with colons and in lowercase.
                mac_address = app.net.TextFileReader.getInstance().readFile(temp).replaceAll("\\s+", "");
            } catch (Exception ignored) {
            }
            isValidMac = MacChain.isValidMac(mac_address);

            if (isValidMac) {
                Log.e(clsName, "getMacAddressSync " + temp + " success , mac = " + mac_address);
                return mac_address;
            } else {
                Log.c(clsName, "getMacAddressSync " + temp + " fail, mac = " + mac_address);
            }
        }

        temp = "/sys/class/net/usbnet0/address";
        // The same two-step attempt for usbnet0, used only when neither eth0 source gave a valid
        // value.
        mac_address = readInterfaceMac("usbnet0");
        isValidMac = MacChain.isValidMac(mac_address);

        if (isValidMac) {
            Log.e(clsName, "getMacAddressSync INTERFACE_USBNET0 success , mac = " + mac_address);
            return mac_address;
        } else {
            Log.c(clsName, "getMacAddressSync INTERFACE_USBNET0 fail , mac = " + mac_address);
            try {
                mac_address = app.net.TextFileReader.getInstance().readFile(temp).replaceAll("\\s+", "");
            } catch (Exception ignored) {
            }
            isValidMac = MacChain.isValidMac(mac_address);

            if (isValidMac) {
                Log.e(clsName, "getMacAddressSync " + temp + " success , mac = " + mac_address);
                return mac_address;
            } else {
                Log.c(clsName, "getMacAddressSync " + temp + " fail , mac = " + mac_address);
            }
        }

        temp = "/sys/class/net/usb0/address";
        // usb0 is the last interface tried before the next element.
        mac_address = readInterfaceMac("usb0");
        isValidMac = MacChain.isValidMac(mac_address);

        if (isValidMac) {
            Log.e(clsName, "getMacAddressSync INTERFACE_USB0 success , mac = " + mac_address);
            return mac_address;
        } else {
            Log.c(clsName, "getMacAddressSync INTERFACE_USB0 fail , mac = " + mac_address);
            try {
                mac_address = app.net.TextFileReader.getInstance().readFile(temp).replaceAll("\\s+", "");
            } catch (Exception ignored) {

            }
            isValidMac = MacChain.isValidMac(mac_address);

            if (isValidMac) {
                Log.e(clsName, "getMacAddressSync " + temp + " success , mac = " + mac_address);
                return mac_address;
            } else {
                Log.c(clsName, "getMacAddressSync " + temp + " fail , mac = " + mac_address);
            }
        }

        // No interface gave a valid MAC, so the next element's resolveMac answers synchronously.
        return queryNext(szDevicePath);
    }

    @Override
    protected void loadAsync() {
        // Passing project can run resolveMac on later elements synchronously through queryNext.
        String deviceMac = resolveMac(project);

        // Any non-empty string counts as success; the result is not checked again with isValidMac.
        if (deviceMac != null && !deviceMac.equalsIgnoreCase("")) {
            onSuccess3("eth0", deviceMac);
        } else {
            Log.c("MacChainHardware", " loadMacAddressAsync fail, mac is empty ");
            tryNextChain();
        }
    }
}
