package crc.publicaccountskit;

/**
 * Marks classes that keep public-account data in the default shared preferences
 * (keys "PublicAcctsAuthToken" and "PublicAcctsAccountID").
 */
public interface PublicAccountsPreferencesKeys {
}
