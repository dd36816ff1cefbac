package account.ticket;

import app.error.ServiceError;

import java.util.ArrayList;

/**
 * Lifecycle and user-action callbacks for the ticket list screen.
 */
public interface TicketActionListener {

    void onStart();

    void onSubmit(String eventUid, ArrayList tickets);

    void onItemSelected(ServiceError account);

    void onResume2();

    void onPause2();

    void onStop2();
}
