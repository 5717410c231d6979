package com.galdetia.stubserver;

/**
 * Part of the stub backend (see StubServer): the paths of the teacher jobs (marking, weak points, statistics, composing a paper). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-teach.json.
 */
final class TeachApi {
    private final State state;

    TeachApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
    }
}
