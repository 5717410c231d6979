package com.galdetia.stubserver;

/**
 * Part of the stub backend (see StubServer): the paths of the forum jobs (categories, posts, likes, comments, replies, subscriptions). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-forum.json.
 */
final class ForumApi {
    private final State state;

    ForumApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
    }
}
