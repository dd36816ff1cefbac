/*
 * One account notice: ids, type and number, start and end as both date text and unix-time text,
 * the message, and a requestTime that defaults to 0.
 */
package com.normedex.lib.data.accountCenter.object;

public class AccNotices {

    public String _id = "";

    public String client_id = "";

    public String notice_type = "";

    public String notice_no = "";

    public String start_date = "";

    public String end_date = "";

    public String start_unix_time = "";

    public String end_unix_time = "";

    public String notice_message = "";

    public Long requestTime = 0L;

}
