package com.galdetia.stubserver;

/**
 * Part of the stub backend (see StubServer): the paths of the account jobs (SMS codes, register, WeChat login and binding, bindings, cities and grades, profile, uploads, settings, security, crash log). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-account.json.
 */
final class AccountApi {
    private final State state;

    AccountApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
    }
}
