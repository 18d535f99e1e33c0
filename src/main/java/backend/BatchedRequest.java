package backend;

import java.util.List;

import json.JsonEncoder;

/**
 * The log requests sent in one upload, written as {"logRequest":[...]}.
 */
public final class BatchedRequest {
    public static final JsonEncoder ENCODER = (value, writer) -> writer.add("logRequest", ((BatchedRequest) value).logRequests);

    public final List<Object> logRequests;

    public BatchedRequest(List<Object> logRequests) {
        this.logRequests = logRequests;
    }
}
