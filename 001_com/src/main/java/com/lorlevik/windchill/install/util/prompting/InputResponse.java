/*
 * Immutable pair holding an input object and the response given for it; both are set once in the
 * constructor and only read afterwards.
 */
package com.lorlevik.windchill.install.util.prompting;

import org.apache.log4j.Logger;

/**
 * Pairs an input object with its response.
 */
public class InputResponse {

    static final Logger log = Logger.getLogger(InputResponse.class);

    private Object input;

    private Object response;

    public InputResponse(Object input, Object response) {
        this.input = input;
        this.response = response;
    }

    public Object getInput() {
        return input;
    }

    public Object getResponse() {
        return response;
    }

}
