/*
 * Builds the Intent that Facebook's login activity returns on success, so a test can hand an
 * activity a signed-in result without a real sign-in.
 */
package com.facebook.login;

import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Plays Facebook's sign-in, which is not rebuilt: the answer its FacebookActivity hands back to the
 * activity that asked, a signed-in user with the given access token.
 */
public final class FacebookHost {
    private FacebookHost() {
    }

    public static Intent signedIn(String token) {
        // The token also names the user ("user-" + token) and the request ("auth-" + token), so
        // different tokens give different users. The permissions are public_profile and email.
        AccessToken accessToken = new AccessToken(token, FacebookSdk.getApplicationId(), "user-" + token,
                Arrays.asList("public_profile", "email"), null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        LoginClient.Request request = new LoginClient.Request(LoginBehavior.NATIVE_WITH_FALLBACK,
                new HashSet<>(Arrays.asList("public_profile", "email")), DefaultAudience.FRIENDS, "rerequest",
                FacebookSdk.getApplicationId(), "auth-" + token);
        // Stored under LoginFragment.RESULT_KEY as a token result for a matching request, which is
        // the answer a login fragment reads from its result intent.
        return new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult(request, accessToken));
    }
}
