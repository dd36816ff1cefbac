/*
 * One screen state of a ticket event: background, title, message, two buttons each with text and
 * an intent, a default focus side, a layout type, a cancel intent and a countdown. The constants
 * give the known values for execute actions, layout types, intent prefixes and focus sides.
 * countdown_sec defaults to -1 and cancel_intent to empty, while the other strings stay null
 * unless set.
 */
package com.normedex.lib.data.accountCenter.object;

public class TicketEventState {

    public static final String EXECUTE_ACTION_NEXT_STEP = "next_step";
    public static final String EXECUTE_ACTION_BACK = "back";
    public static final String EXECUTE_ACTION_AGAIN = "again";
    public static final String EXECUTE_ACTION_DONE = "done";

    public static final String LAYOUT_TYPE_INIT = "init";
    public static final String LAYOUT_TYPE_SUCCESS = "success";
    public static final String LAYOUT_TYPE_FAIL = "fail";

    /**
     * Both prefixes end in a colon, so match them as prefixes of a longer intent string rather
     * than by equality.
     */
    public static final String INTENT_SCHEME_DIRECT = "direct:";
    public static final String INTENT_SCHEME_EXECUTE = "execute:";

    public static final String DEFAULT_FOCUS_LEFT = "left";
    public static final String DEFAULT_FOCUS_RIGHT = "right";

    public String background;

    public String default_focus;

    public String left_btn_txt;

    public String right_btn_txt;

    public String left_btn_intent;

    public String right_btn_intent;

    public String layout_type;

    /**
     * Starts empty rather than null, unlike the button intents above it.
     */
    public String cancel_intent = "";

    public int countdown_sec = -1;

    public String title;

    public String msg;

    public Long requestTime = 0L;

    public TicketEventState() {

    }

    @Override
    public String toString() {
        return "TicketEventState{" +
                "background='" + background + '\'' +
                ", default_focus='" + default_focus + '\'' +
                ", left_btn_txt='" + left_btn_txt + '\'' +
                ", right_btn_txt='" + right_btn_txt + '\'' +
                ", left_btn_intent='" + left_btn_intent + '\'' +
                ", right_btn_intent='" + right_btn_intent + '\'' +
                ", layout_type='" + layout_type + '\'' +
                ", cancel_intent='" + cancel_intent + '\'' +
                ", countdown_sec=" + countdown_sec +
                ", title='" + title + '\'' +
                ", msg='" + msg + '\'' +
                ", requestTime=" + requestTime +
                '}';
    }
}
