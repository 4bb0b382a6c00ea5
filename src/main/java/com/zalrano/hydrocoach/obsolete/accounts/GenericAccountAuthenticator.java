/*
 * An account authenticator in which addAccount and confirmCredentials return null, and the other
 * five operations (editProperties, getAuthToken, getAuthTokenLabel, updateCredentials,
 * hasFeatures) throw UnsupportedOperationException. The class holds no state, so the only thing
 * that ties it to the account manager is being bound as the authenticator for the generic account
 * type.
 */
package com.zalrano.hydrocoach.obsolete.accounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.content.Context;
import android.os.Bundle;

/**
 * The authenticator of the generic account that GenericAccountService binds. The account only
 * carries the deprecated sync adapter: it has no credentials, tokens or features, and no account
 * is added through it any more.
 */
@Deprecated
public class GenericAccountAuthenticator extends AbstractAccountAuthenticator {

    public GenericAccountAuthenticator(Context context) {
        // The base class needs the context to answer the account manager's binder calls.
        super(context);
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Each unsupported operation fails with an exception rather than returning an empty
        // bundle.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // Returns null without using the response, so no sign-in screen or result bundle is
        // produced.
        return null;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        throw new UnsupportedOperationException();
    }
}
