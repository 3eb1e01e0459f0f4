package com.lorlevik.rfa.rest;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.log4j.Logger;

import wt.log4j.LogR;

/**
 * Base of the RFA REST resources: builds the answer of a resource method, the entity as JSON,
 * or an error answer.
 */
public abstract class AbstractRFARestService {

	private static final Logger LOGGER = LogR.getLogger(AbstractRFARestService.class.getName());

	/**
	 * A 200 answer carrying the entity as JSON; a null entity gives a 200 answer with no body.
	 */
	protected Response.ResponseBuilder buildResponse(Object entity) {
		return Response.ok(entity, MediaType.APPLICATION_JSON_TYPE);
	}

	/**
	 * A 500 answer whose JSON body holds the message and the exception's text; the exception is
	 * logged.
	 */
	protected Response.ResponseBuilder buildResponse(String message, Exception e) {
		LOGGER.error(message, e);
		Map<String, String> body = new LinkedHashMap<String, String>();
		body.put("message", message);
		body.put("exception", String.valueOf(e));
		return Response.status(Response.Status.INTERNAL_SERVER_ERROR).entity(body).type(MediaType.APPLICATION_JSON_TYPE);
	}
}
