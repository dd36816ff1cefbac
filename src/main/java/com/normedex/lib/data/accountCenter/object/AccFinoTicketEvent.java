/*
 * Describes one ticket event: code and name, a login requirement, entry names, and a map of named
 * TicketEventState screens. The collections start empty rather than null, so callers can iterate
 * them without null checks. targetEntryIndex starts at -1, which lies outside any valid index of
 * entry.
 */
package com.normedex.lib.data.accountCenter.object;

import java.util.ArrayList;
import java.util.HashMap;

public class AccFinoTicketEvent {

    // Ticket Event State Page Errors
    public static final String EVENT_STATE_PAGE_UNKNOWN_ERROR = "unknow_error";

    public String event_code = "";

    public String event_name = "";

    public boolean must_login = false;

    public ArrayList<String> entry = new ArrayList<>();

    public String targetEntry = "";

    public int targetEntryIndex = -1;

    public Long state_interval_minute = 0L;

    /**
     * A JSON object under the state key decodes into this map, one TicketEventState per key.
     */
    public HashMap<String, TicketEventState> state = new HashMap<>();

    public Long requestTime = 0L;

    public Boolean isEventAvailable = false;

    public AccFinoTicketEvent() {

    }

    @Override
    public String toString() {
        // must_login is not included in this text.
        return "AccFinoTicketEvent{" +
                "event_code='" + event_code + '\'' +
                ", event_name='" + event_name + '\'' +
                ", entry=" + entry +
                ", targetEntry='" + targetEntry + '\'' +
                ", targetEntryIndex=" + targetEntryIndex +
                ", state_interval_minute=" + state_interval_minute +
                ", state=" + state +
                ", requestTime=" + requestTime +
                ", isEventAvailable=" + isEventAvailable +
                '}';
    }
}
