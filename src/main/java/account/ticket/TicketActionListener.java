/*
 * Callbacks for ticket screen events: search hint, submitting an event uid with a ticket list,
 * item selection, no-result recommendations and progress bar visibility.
 */
package account.ticket;

import app.error.ServiceError;

import com.normedex.lib.view.model.VideoMeta;

import java.util.ArrayList;

public interface TicketActionListener {

    void showSearchHint();

    void onSubmit(String eventUid, ArrayList<VideoMeta> tickets);

    void onItemSelected(ServiceError account);

    void showNoResultRecommendations();

    void hideProgressBar();

    void showProgressBar();
}
