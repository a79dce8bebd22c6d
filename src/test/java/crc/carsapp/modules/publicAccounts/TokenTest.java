/*
 * Tests the auth token kept in default shared preferences before the app starts. A token issued by
 * the server for the account makes the start fetch that account, shows it as logged in, and makes
 * settings show "My info". A token the server does not know is removed from preferences and leaves
 * the user logged out.
 */
package crc.carsapp.modules.publicAccounts;

import static crc.carsapp.TestHost.await;
import static crc.carsapp.modules.publicAccounts.AccountsSupport.controller;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import crc.carsapp.TestHost;
import crc.carsapp.activities.RootActivity;
import crc.publicaccountskit.models.PublicAccount;

/** The stored auth token: at start the app fetches its account with it; a token the server refuses logs the user out. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {
    @Rule public TestHost host = new TestHost();

    /**
     * commit writes the token and account id synchronously, so both are stored before the app
     * starts.
     */
    private static SharedPreferences storeToken(String id, int accountId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putString("PublicAcctsAuthToken", id).putInt("PublicAcctsAccountID", accountId).commit();
        return prefs;
    }

    @Test
    public void storedTokenLogsInAtStartWithTheAccountFetched() {
        String email = AccountsSupport.newAccount("Ola", "Pe", "secret1");
        // The token is requested with a lifespan of one day, so it stays valid through the test.
        JsonNode token = AccountsSupport.post("/authTokens", "{\"userId\":\"" + email + "\",\"password\":\"secret1\",\"lifespan\":{\"time\":1,\"units\":\"DAYS\"}}");
        storeToken(token.get("id").asText(), token.get("accountId").asInt());
        RootActivity root = AccountsSupport.start(host);
        // The test waits for the account details to arrive, because the fetch at start is not
        // finished when start returns.
        await("account fetched", () -> controller().informationRetrieved(controller().getPublicAccount()));
        PublicAccount account = controller().getPublicAccount();
        assertTrue(controller().isLoggedIn(account));
        assertEquals("Ola Pe", account.getFullName());
        assertEquals("My info", AccountsSupport.shown(AccountsSupport.openSettings(root)).get(1));
    }

    @Test
    public void tokenTheServerRefusesLogsOut() {
        String email = AccountsSupport.newAccount("Pia", "Qu", "secret1");
        // The account id is real and only the token is unknown, so the refusal comes from the
        // token alone.
        SharedPreferences prefs = storeToken("no-such-token", AccountsSupport.account(email).get("id").asInt());
        RootActivity root = AccountsSupport.start(host);
        // The test waits until the app drops the stored token after the server refuses it.
        await("token dropped", () -> !prefs.contains("PublicAcctsAuthToken"));
        assertFalse(controller().isLoggedIn(controller().getPublicAccount()));
        // Row 1 of settings reads "Log in", which matches the logged-out state.
        assertEquals("Log in", AccountsSupport.shown(AccountsSupport.openSettings(root)).get(1));
    }
}
