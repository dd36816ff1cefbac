/*
 * Holds one Account for the process in a lazily created singleton; the account stays null until
 * setAccount is called.
 */
package app.session2;

import com.normedex.lib.data.account.object.Account;

public class AccountHolder {
    private static AccountHolder instance;
    private Account account = null;

    private AccountHolder() {
    }

    /**
     * The static synchronized method already holds the AccountHolder.class monitor, so the inner
     * block takes that same monitor again.
     */
    public static synchronized AccountHolder getInstance() {
        AccountHolder accountHolder;
        synchronized (AccountHolder.class) {
            if (instance == null) {
                instance = new AccountHolder();
            }
            accountHolder = instance;
        }
        return accountHolder;
    }

    public Account getAccount() {
        return this.account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }
}
