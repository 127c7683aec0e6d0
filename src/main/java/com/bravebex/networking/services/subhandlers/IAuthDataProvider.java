package com.bravebex.networking.services.subhandlers;

import com.bravebex.networking.model.ProfileItem;

/**
 * What a request handler knows of the signed-in user: the profile and the backend token, each
 * null while not known.
 */
public interface IAuthDataProvider {
    ProfileItem getProvider();

    String getToken();
}
