package com.galdetia.stubserver;

/**
 * Part of the stub backend (see StubServer): the paths of the home and content jobs (news detail, likes, collections, courses, watch history, course orders). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-content.json.
 */
final class ContentApi {
    private final State state;

    ContentApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
    }
}
