/*
 * Fills a read-only system information page once, at construction. The OS release, CPU ABI,
 * memory, storage, IP address and build display id come from Build and DeviceInfoUtils and are set
 * at once. MAC addresses arrive later through a MacAddressUtils callback. The MAC setters post to
 * their TextViews, so the callback can run on any thread. The other setters write immediately and
 * must run on the UI thread.
 */
package app.oobe2;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.js.litv.home.R;
import app.device.DeviceInfoUtils;
import app.mac.MacAddressUtils;

import java.util.Map;

public class SystemInfoPage
{
    private View rootView = null;
    private TextView cpuValue = null;
    private TextView diskFlashValue = null;
    private TextView ethMacValue = null;
    private TextView wifiMacValue = null;
    private TextView ipAddressValue = null;
    private TextView memoryValue = null;
    private TextView osValue = null;
    private TextView softwareVersionValue = null;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The context parameter is not stored; populateSystemInfo takes its Context from rootView
     * instead. Every row view must exist under rootView before populateSystemInfo runs.
     */
    public SystemInfoPage(Context context, View rootView) {
        this.rootView = rootView;
        this.osValue = ((TextView)(rootView.findViewById(R.id.system_info_row_1_os_value)));
        this.cpuValue = ((TextView)(rootView.findViewById(R.id.system_info_row_2_cpu_value)));
        this.diskFlashValue = ((TextView)(rootView.findViewById(R.id.system_info_row_3_disk_flash_value)));
        this.memoryValue = ((TextView)(rootView.findViewById(R.id.system_info_row_4_memory_ram_value)));
        this.ethMacValue = ((TextView)(rootView.findViewById(R.id.system_info_row_5_eth_mac_value)));
        this.wifiMacValue = ((TextView)(rootView.findViewById(R.id.system_info_row_5_wifi_mac_value)));
        this.ipAddressValue = ((TextView)(rootView.findViewById(R.id.system_info_row_6_ip_address_value)));
        this.softwareVersionValue = ((TextView)(rootView.findViewById(R.id.system_info_row_7_software_version_value)));
        populateSystemInfo();
    }

    private void populateSystemInfo() {
        String osVersion = "Android " + Build.VERSION.RELEASE;
        this.setOs(osVersion);
        // Build.CPU_ABI is the primary ABI name, which every device reports.
        String cpu = Build.CPU_ABI;
        this.setCpu(cpu);
        Context context = this.rootView.getContext();
        // Memory and storage rows put the available amount before the total, joined as "available
        // / total", in whatever form DeviceInfoUtils returns.
        String memoryInfo = DeviceInfoUtils.getAvailableMemory(context) + " / " + DeviceInfoUtils.getTotalMemory(context);
        this.setMemory(memoryInfo);
        String diskFlashInfo = DeviceInfoUtils.getAvailableStorage(context) + " / " + DeviceInfoUtils.getTotalStorage(context);
        this.setDiskFlash(diskFlashInfo);
        String ipInfo = DeviceInfoUtils.getIpAddress(context);
        this.setIpAddress(ipInfo);
        String softwareInfo = Build.DISPLAY;
        this.setSoftwareVersion(softwareInfo);

        // The return value of getMacs is not used. The MAC rows are filled only by
        // networkListener, through the alternate instance's fetchMacFromStore.
        MacAddressUtils.getDefaultInstance().getMacs();
        MacAddressUtils.getAltInstance().fetchMacFromStore(this.rootView.getContext(), this.networkListener);
    }

    /**
     * This field is declared after populateSystemInfo, but field initialisers run before the
     * constructor body. It is therefore non-null when passed to fetchMacFromStore.
     */
    private final MacAddressUtils.MacCallback networkListener = new MacAddressUtils.MacCallback() {
        @Override
        public void onMacReady(String mac, Map map) {
            // A null or empty map marks both interfaces as not enabled. Otherwise each row is
            // decided on its own from the "eth0" and "wifi" keys, so one row can show a MAC while
            // the other shows its not-enabled text.
            if (map == null || map.isEmpty()){
                setEthMac("有線網路未開啟");
                setWifiMac("無線網路未開啟");
                return;
            }


            String ethMac = (String) map.get("eth0");
            if(ethMac != null && !ethMac.equals(""))
                setEthMac("" + ethMac);
            else
                setEthMac("有線網路未開啟");

            String wifiMac = (String) map.get("wifi");
            if(wifiMac != null && !wifiMac.equals(""))
                setWifiMac("" + wifiMac);
            else
                setWifiMac("無線網路未開啟");
        }
        // An error sets both MAC rows to their not-enabled text.
        @Override public void error(String message) {
            setEthMac("有線網路未開啟");
            setWifiMac("無線網路未開啟");
        }
    };

    /**
     * Unlike the MAC setters, this writes the text directly, so it must be called on the UI
     * thread.
     */
    public void setCpu(String text) {
        this.cpuValue.setText(text);
    }

    public void setDiskFlash(String text) {
        this.diskFlashValue.setText(text);
    }

    /**
     * View.post queues the update on the UI thread, so callers on other threads can use this
     * setter. The text appears only after the queued runnable runs.
     */
    public void setEthMac(final String mac) {
        this.ethMacValue.post(new Runnable() {
            public void run() {
                ethMacValue.setText(mac);
            }
        });
    }

    public void setIpAddress(String text) {
        this.ipAddressValue.setText(text);
    }

    public void setMemory(String text) {
        this.memoryValue.setText(text);
    }

    public void setOs(String text) {
        this.osValue.setText(text);
    }

    public void setSoftwareVersion(String text) {
        this.softwareVersionValue.setText(text);
    }

    public void setVisibility(int visibility) {
        this.rootView.setVisibility(visibility);
    }

    /**
     * Same queued update as setEthMac, applied to the Wi-Fi MAC row.
     */
    public void setWifiMac(final String mac) {
        this.wifiMacValue.post(new Runnable() {
            public void run() {
                wifiMacValue.setText(mac);
            }
        });
    }
}
