/*
 * Reads a MAC from the sysfs key store by running three shell commands one after another, but only
 * for two listed brand|model values. loadAsync starts writeVersion. Its exit runs writeKeyName,
 * whose exit runs readKey. An error at any step goes to keyCallback.onFail, which passes the
 * lookup to the next chain element. So does readKey output that decodes to empty or throws. A
 * decoded key is kept in keyCache and reported through onSuccess3 under "eth0", so a later
 * resolveMac can return it without running the shell steps again.
 */
package app.mac;

import com.normedex.lib.utils.Log;

import app.net.ShellCommand;

class AmlKeyChain extends MacChain {

    /**
     * Connects the shell steps to the chain: success caches the key and saves it, and failure
     * hands off through tryNextChain.
     */
    private final KeyCallback keyCallback = new KeyCallback() {
        @Override
        public void onSuccess(String str) {
            keyCache = str;
            onSuccess3("eth0", str);
        }

        @Override
        public void onFail(String msg) {
            tryNextChain();
        }
    };
    /**
     * Empty until readKey succeeds; resolveMac only returns it when it is non-empty.
     */
    private String keyCache = "";

    private interface KeyCallback {
        void onSuccess(String str);

        void onFail(String msg);
    }

    private void writeVersion() {
        ShellCommand.executeAsync("echo nand3 > /sys/class/aml_keys/aml_keys/version", new ShellCommand.Listener() {
            @Override
            public void onStart(String command) {

            }

            @Override
            public void onOutput(String output) {
            }

            @Override
            public void onExit(int exitStatus, String output) {
                // The exit status is not checked, so the read still follows a write that exited
                // with an error; only onError stops the sequence.
                writeKeyName();
            }

            @Override
            public void onError(String error) {
                keyCallback.onFail(error);
            }
        });
    }

    private void writeKeyName() {
        ShellCommand.executeAsync("echo mac > /sys/class/aml_keys/aml_keys/key_name", new ShellCommand.Listener() {
            @Override
            public void onStart(String command) {

            }

            @Override
            public void onOutput(String output) {
            }

            @Override
            public void onExit(int exitStatus, String output) {
                readKey();
            }

            @Override
            public void onError(String error) {
                keyCallback.onFail(error);
            }
        });
    }

    private void readKey() {
        ShellCommand.executeAsync("cat /sys/class/aml_keys/aml_keys/key_read", new ShellCommand.Listener() {
            @Override
            public void onStart(String command) {

            }

            @Override
            public void onOutput(String output) {
                try {
                    Log.e("MacChainLTAML03", output);
                    // The output is taken as hex character codes, two digits per character; e.g.
                    // "3041" becomes "0A", then normalizeMac strips colons and newlines and
                    // uppercases the result.
                    String temphhhh = hexToString(output);
                    String str = normalizeMac(temphhhh);
                    if (str != null && !str.equalsIgnoreCase(""))
                        keyCallback.onSuccess(str);
                    else
                        keyCallback.onFail("");
                } catch (Exception e) {
                    e.printStackTrace();
                    // An odd-length or non-hex output makes hexToString throw, and that fails this
                    // element here.
                    keyCallback.onFail(e.getMessage());
                }
            }

            @Override
            public void onExit(int exitStatus, String output) {
            }

            @Override
            public void onError(String error) {
                keyCallback.onFail(error);
            }
        });
    }

    @Override
    public String resolveMac(String szDevicePath) {
        String clsName = "MacChainLTAML03";
        // A previously saved "eth0" value wins; readSavedMac returns "" when no context was stored
        // by startLookup.
        String mac_address = readSavedMac("eth0");

        if (mac_address != null && !mac_address.equals("")) {
            return mac_address;
        }

        // Only the two listed models may use keyCache; any other model, or an empty cache, falls
        // through to the next element.
        if ((szDevicePath.equalsIgnoreCase("LiTV|LB-1028") || szDevicePath.equalsIgnoreCase("MBX|L005B xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx")) && keyCache != null && !keyCache.equalsIgnoreCase("")) {
            return keyCache;
        }

        Log.c(clsName, " project = " + szDevicePath + ", not PROJECT_LTAML03 or PROJECT_LTLAN01 skip");
        return queryNext(szDevicePath);
    }

    @Override
    void loadAsync() {
        String clsName = "MacChainLTAML03";
        // project is the brand|model string set by startLookup.
        if (project.equalsIgnoreCase("LiTV|LB-1028") || project.equalsIgnoreCase("MBX|L005B xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx")) {
            writeVersion();
        } else {
            Log.c(clsName, " project = " + project + ", not PROJECT_LTAML03 or PROJECT_LTLAN01 skip");
            tryNextChain();
        }
    }

}
