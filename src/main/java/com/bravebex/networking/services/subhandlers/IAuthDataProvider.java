package com.bravebex.networking.services.subhandlers;

import com.bravebex.networking.model.ProfileItem;

/**
 * Gives the request handlers the signed-in user's token and profile, read when needed.
 */
public interface IAuthDataProvider {
    String getToken();

    ProfileItem getProvider();
}
