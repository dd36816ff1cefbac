/*
 * Plain schedule record for one channel, holding its program list and timing fields; total_length
 * and programs stay null until assigned.
 */
package com.normedex.lib.data.ccc.channel.object;

import java.util.List;

public class LineupSchedule {

    public String cdn_code = "";
    public int channel_id;
    public Long total_length;
    public List<Program> programs;
    public int start_time;

}
