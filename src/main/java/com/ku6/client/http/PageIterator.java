/*
 * Iterates a paged resource by issuing one GET per next() through DefaultClient, reusing and
 * changing the given Request each time. The page counter and the hasNext flag are the only state,
 * and next() advances both.
 */
package com.ku6.client.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Fetches one page per next() with the client's GET, sending "pn" (counted on from the start page)
 * and "rn" (only when above 0: -1 leaves the page size to the server). The reply body is the page's
 * collection. An empty page ends the iteration.
 */
public class PageIterator<V> implements Iterator<Collection<V>> {
	private final Request request;
	private final DefaultClient client;
	private final int size;
	private int page;
	private boolean hasNext = true;

	public PageIterator(Request request, DefaultClient client, int page, int size) {
		this.request = request;
		this.client = client;
		this.page = page;
		this.size = size;
	}

	public boolean hasNext() {
		return hasNext;
	}

	/**
	 * @throws NoSuchPageException when the page could not be fetched
	 */
	@SuppressWarnings("unchecked")
	public Collection<V> next() {
		if (!hasNext)
			throw new NoSuchElementException();
		// Copying the current params keeps any other filters and lets pn and rn overwrite the
		// previous page's values.
		Map<String, String> params = new HashMap<String, String>();
		if (request.getParams() != null)
			params.putAll(request.getParams());
		params.put("pn", String.valueOf(page));
		if (size > 0)
			params.put("rn", String.valueOf(size));
		// The request itself is changed, so after the loop its params still carry the last pn.
		request.setParams(params);
		Collection<V> resources;
		try {
			resources = (Collection<V>) client.get(request).getBody();
		} catch (IOException e) {
			// page is not advanced on failure, so calling next() again retries the same page.
			throw new NoSuchPageException(e);
		}
		if (resources == null)
			resources = new ArrayList<V>();
		// Example: from page 1, replies of 10, 10 and 0 items take three calls. The empty page is
		// still returned, and then hasNext turns false.
		hasNext = !resources.isEmpty();
		page++;
		return resources;
	}
}
