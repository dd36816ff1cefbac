/*
 * Click handler that captures a ticket, the activity, a button and three more TicketModel values
 * when built. On each click it hands them, together with the clicked view, to the activity's
 * static invokeLeftButtonClick and does nothing else. All six fields are final, so a listener
 * always replays the values it was built with.
 */
package account.ticket;

import android.view.View;

import com.normedex.home.AccTicketActivity;
import com.normedex.lib.view.LitvButton;

import model.TicketModel;

public final class TicketClickListener implements View.OnClickListener {
    public final AccTicketActivity activity;
    public final TicketModel ticket;
    public final LitvButton button;
    public final TicketModel ticketView;
    public final TicketModel ticketModel;
    public final TicketModel ticketPresenter;

    public TicketClickListener(TicketModel ticket, AccTicketActivity activity, LitvButton button, TicketModel ticketView, TicketModel ticketModel, TicketModel ticketPresenter) {
        this.ticket = ticket;
        this.activity = activity;
        this.button = button;
        this.ticketView = ticketView;
        this.ticketModel = ticketModel;
        this.ticketPresenter = ticketPresenter;
    }

    @Override
    public final void onClick(View it) {
        // Argument order must match the static method's parameters: ticket, activity, button, the
        // three TicketModel values, then the clicked view.
        AccTicketActivity.invokeLeftButtonClick(this.ticket, this.activity, this.button, this.ticketView, this.ticketModel, this.ticketPresenter, it);
    }
}
