/*
 * One activated ticket with its id, text, description, activation date as text and as a number,
 * result code and requestTime. act_unix_date is a primitive long, so an absent value reads as 0,
 * never null.
 */
package com.normedex.lib.data.accountCenter.object;

public class AccTicketActive {

    public String _id = "";

    public String ticket = "";

    public String ticket_desc = "";

    public String act_date = "";

    public long act_unix_date;

    public String result_code = "";

    public Long requestTime = 0L;

    public AccTicketActive() {

    }

    @Override
    public String toString() {
        return "AccTicketActive{" +
                "_id='" + _id + '\'' +
                ", ticket='" + ticket + '\'' +
                ", ticket_desc='" + ticket_desc + '\'' +
                ", act_date='" + act_date + '\'' +
                ", act_unix_date=" + act_unix_date +
                ", result_code='" + result_code + '\'' +
                ", requestTime=" + requestTime +
                '}';
    }
}
