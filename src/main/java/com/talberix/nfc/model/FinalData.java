/*
 * Holds the responses of a command sequence and judges the outcome by the last one; a result set
 * through setResult wins, otherwise a successful last response supplies its data and a failed one
 * yields null.
 */
package com.talberix.nfc.model;

import com.talberix.nfc.model.response.Response;

import java.util.List;

public class FinalData {
    private byte[] result;
    private List<Data> responses;

    public FinalData(List<Data> responses) {
        this.responses = responses;
    }

    public byte[] getResult() {
        if (result == null && isSuccessful()) {
            return getLastResponse().getData();
        } else {
            return result;
        }
    }

    public boolean isSuccessful() {
        return getLastResponse().isSuccessful();
    }

    public Response getLastResponse() {
        // With an empty responses list the index is -1, so get throws.
        return responses.get(responses.size() - 1).getResponse();
    }

    public List<Data> getResponses() {
        return responses;
    }

    public void setResult(byte[] data) {
        this.result = data;
    }
}
