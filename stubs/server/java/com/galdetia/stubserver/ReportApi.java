package com.galdetia.stubserver;

/**
 * Part of the stub backend (see StubServer): the paths of the volunteer report, orders, evaluations and chat history. Each handler computes its answer from the
 * {@link State} and the request; its own seed lists are in stub/seed-report.json.
 */
final class ReportApi {
    private final State state;

    ReportApi(State state) {
        this.state = state;
    }

    void register(StubServer s) {
    }
}
