/*
 * Wraps an HttpURLConnection together with its already parsed body, giving header lookup and
 * paging links. PageLinks parses the links on first use and they are cached in the links field.
 * The first, previous, next and last accessors therefore share a single parse of the response.
 */
package com.ku6.client.http;

import java.net.HttpURLConnection;

/**
 * Response
 *
 */
public class Response {
	protected final Object body;
	protected final HttpURLConnection response;

    protected PageLinks links;
	
	/**
	 * Create response
	 * 
	 * @param response
	 * @param body
	 */
	public Response(HttpURLConnection response, Object body) {
		this.response = response;
		this.body = body;
	}
	
	public String getHeader(final String name){
		// Delegates to the connection; HttpURLConnection returns null for a header that is not
		// present.
		return response.getHeaderField(name);
	}
	
    /**
     * Get parsed links
     *
     * @return links
     */
    protected PageLinks getLinks() {
        // Built only on the first call; later calls reuse the same PageLinks.
        if (links == null)
            links = new PageLinks(this);
        return links;
    }

    /**
     * Get URI to first page of results if one exists
     *
     * @return uri or null if doesn't exist
     */
    public String getFirst() {
        return getLinks().getFirst();
    }

    /**
     * Get URI to previous page of results if one exists
     *
     * @return uri or null if doesn't exist
     */
    public String getPrevious() {
        return getLinks().getPrev();
    }

    /**
     * Get URI to next page of results if one exists
     *
     * @return uri or null if doesn't exist
     */
    public String getNext() {
        return getLinks().getNext();
    }

    /**
     * Get URI to last page of results if one exists
     *
     * @return uri or null if doesn't exist
     */
    public String getLast() {
        return getLinks().getLast();
    }


	/**
	 * Get response body
	 * 
	 * @return body
	 */
	public Object getBody() {
		return body;
	}
}
