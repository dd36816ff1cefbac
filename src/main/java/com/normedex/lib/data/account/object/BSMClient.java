/*
 * Client record with region, id, MAC address, status and owner phone.
 */
package com.normedex.lib.data.account.object;

public class BSMClient {
    public Integer Region = 0;
    public String client_id = "";
    public String mac_address = "";
    public String client_status = "";
    public String owner_phone_no = "";
}
