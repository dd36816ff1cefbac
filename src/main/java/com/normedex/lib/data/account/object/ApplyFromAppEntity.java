/*
 * One package entry for an account: package ids and names, service times as text, recurrence, and
 * a free flag that defaults to false.
 */
package com.normedex.lib.data.account.object;

public class ApplyFromAppEntity {
    public String account_id;
    public String virtual_mobile;
    public String package_id;
    public String package_name;
    public String service_start_time;
    public String service_end_time;
    public String recurrent;
    public String bsm_package_id;
    public boolean is_free = false;
}
