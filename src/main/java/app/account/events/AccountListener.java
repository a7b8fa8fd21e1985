/*
 * Callbacks for account updates, with a modified flag, and for refresh requests.
 */
package app.account.events;

import media.talkative.mobify.models.Account;

public interface AccountListener {

    void onAccountUpdated(Account account, Boolean modified);
    void onAccountRefresh();

}
