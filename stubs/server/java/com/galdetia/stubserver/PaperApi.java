package com.galdetia.stubserver;

/**
 * Part of the stub backend (see StubServer): the paths of the paper jobs (districts, subjects, papers, answers, my papers, wrong and collected questions, analysis). Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-paper.json.
 */
final class PaperApi {
    private final State state;

    PaperApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
    }
}
