/*
 * One ticket with id, ticket text, service flag, description and result code. A tickets map holds
 * nested AccTicket objects keyed by string, so tickets nested under a tickets key decode into a
 * single object. Strings default to empty, the map to empty and requestTime to 0.
 */
package com.normedex.lib.data.accountCenter.object;

import java.util.HashMap;

public class AccTicket {

    public static final String RESULT_CODE_WTF_BSM_00000 = "BSM-00000";


    public HashMap<String, AccTicket> tickets = new HashMap<>();

    public String _id = "";

    public String ticket = "";

    public String service_flg = "";

    public String ticket_desc = "";

    public String result_code = "";

    public Long requestTime = 0L;

    public AccTicket() {

    }

    @Override
    public String toString() {
        return "AccTicket{" +
                "tickets=" + tickets +
                ", _id='" + _id + '\'' +
                ", ticket='" + ticket + '\'' +
                ", service_flg='" + service_flg + '\'' +
                ", ticket_desc='" + ticket_desc + '\'' +
                ", result_code='" + result_code + '\'' +
                ", requestTime=" + requestTime +
                '}';
    }
}
