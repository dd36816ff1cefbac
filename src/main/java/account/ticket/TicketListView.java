/*
 * Display contract for a ticket list: toasts, loading state, a list with a border flag, a detail
 * view for a ServiceError, and refresh.
 */
package account.ticket;

import android.content.Context;

import app.error.ServiceError;

import java.util.ArrayList;

public interface TicketListView {

    Context getContext();

    void showToast(String message);

    void showLoading();

    void hideLoading();

    void showList(ArrayList tickets, boolean border);

    void showDetail(ServiceError error);

    void refresh();
}
