/*
 * Test helper placed in the Facebook SDK's login package beside LoginClient. It wraps an access
 * token into the result intent that the SDK's login flow reads when it completes.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;

/** The result FacebookActivity hands back after a successful sign-in (the SDK's own parcel). */
public final class LoginResults {

    public static Intent success(AccessToken token) {
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK,
                token.getPermissions(), DefaultAudience.FRIENDS, "rerequest", token.getApplicationId(), "auth-1");
        return new Intent().putExtra("com.facebook.LoginFragment:Result", LoginClient.Result.createTokenResult(request, token));
    }
}
