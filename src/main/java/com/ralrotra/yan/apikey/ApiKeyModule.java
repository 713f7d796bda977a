/*
 * Binds APIKeyManager to the HSQLDB implementation and APIKeyService to APIKeyServiceImpl, each
 * built once, eagerly, when the injector is created.
 */
package com.ralrotra.yan.apikey;

import com.google.inject.Binder;
import com.google.inject.Module;

public class ApiKeyModule implements Module {

    @Override
    public void configure(final Binder binder) {
        binder.bind(APIKeyManager.class).to(HSQLDBAPIKeyManager.class).asEagerSingleton();
        binder.bind(APIKeyService.class).to(APIKeyServiceImpl.class).asEagerSingleton();
    }

}
