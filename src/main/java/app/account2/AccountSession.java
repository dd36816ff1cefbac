/*
 * Keeps one process-wide signed-in account and copies its account id into the LogReporter as that
 * reporter's imsi value. Both setAccount and getAccount push the id again, so the reporter follows
 * the held account on every set and read. A null account or a null id pushes an empty string.
 */
package app.account2;

import com.normedex.lib.data.account.object.Account;

import app.logging.LogReporter;

public class AccountSession {
    private static AccountSession AccountSessionInstance;
    private Account account = null;

    private AccountSession() {
    }

    public static AccountSession getInstance() {
        if (AccountSessionInstance == null) {
            AccountSessionInstance = new AccountSession();
        }
        return AccountSessionInstance;
    }

    public Account getAccount() {
        syncAccountId(this.account);
        return this.account;
    }

    public void setAccount(Account account) {
        this.account = account;
        syncAccountId(account);
    }

    public void syncAccountId(Account account) {
        if (account == null || account.getAccountId() == null) {
            LogReporter.getInstance().setImsi("");
        } else {
            LogReporter.getInstance().setImsi(account.getAccountId());
        }
    }
}
