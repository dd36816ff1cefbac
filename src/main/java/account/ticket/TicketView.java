/*
 * Display contract for a ticket screen: a loading toggle, error and empty states, tickets shown
 * with their AccFinoTicketEvent and event uid, a Context, and activity launches with a request id.
 */
package account.ticket;

import android.content.Context;
import android.content.Intent;

import com.normedex.lib.data.accountCenter.object.AccFinoTicketEvent;

import java.util.ArrayList;

public interface TicketView {
    void setLoading(boolean isLoading);

    void showError();

    void showEmpty();

    void showTickets(ArrayList tickets, AccFinoTicketEvent ticketEvent, String eventUid);

    Context getContext();

    void launchActivity(Intent intent, String requestId);
}
