package com.galdetia.stubserver;

/** Part of the stub backend (see StubServer): an answer other than 200, sent as {status, msg, data: {}}. */
public final class ApiError extends RuntimeException {
    public final int status;

    public ApiError(int status, String msg) {
        super(msg);
        this.status = status;
    }

    /** A refused request with the app's usual failure status. */
    public static ApiError fail(String msg) {
        return new ApiError(400, msg);
    }
}
