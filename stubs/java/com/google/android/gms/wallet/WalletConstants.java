/**
 * Stand-in for Google Pay's WalletConstants (play-services-wallet, not served by the registry):
 * the environment value the SDK uses.
 */
package com.google.android.gms.wallet;

public final class WalletConstants {
    public static final int ENVIRONMENT_TEST = 3;
}
