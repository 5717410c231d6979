/*
 * On creation, runs base setup, then stores this instance in StaticViewModelStore's static
 * application field.
 */
package com.galdetia.chatmodule;

import com.galdetia.commonlib.base.BaseApp;

import studio.cyrono.staticviewmodelstore.StaticViewModelStore;

public class ChatApp extends BaseApp {
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate(), so base setup is already done before the store gets this
        // instance.
        StaticViewModelStore.application = this;
    }
}
