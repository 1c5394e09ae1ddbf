/*
 * Parses the Link header once in the constructor into four fields, and leaves all four null when
 * the header is missing.
 */
package com.ku6.client.http;

/**
 * The first, prev, next and last page URIs of a response's Link header
 * (&lt;uri&gt;; rel="next", ...). A link the header lacks is null.
 */
public class PageLinks {
	private String first;
	private String prev;
	private String next;
	private String last;

	public PageLinks(Response response) {
		String header = response.getHeader("Link");
		if (header == null)
			return;
		for (String link : header.split(",")) {
			String[] segments = link.split(";");
			String uri = segments[0].trim();
			// An entry whose first segment is not wrapped in angle brackets is skipped entirely.
			if (!uri.startsWith("<") || !uri.endsWith(">"))
				continue;
			uri = uri.substring(1, uri.length() - 1);
			for (int i = 1; i < segments.length; i++) {
				// Quotes are removed, so rel="next" and rel=next both match. A later entry with
				// the same rel replaces an earlier one.
				String rel = segments[i].trim().replace("\"", "");
				if (rel.equals("rel=first"))
					first = uri;
				else if (rel.equals("rel=prev"))
					prev = uri;
				else if (rel.equals("rel=next"))
					next = uri;
				else if (rel.equals("rel=last"))
					last = uri;
			}
		}
	}

	public String getFirst() {
		return first;
	}

	public String getPrev() {
		return prev;
	}

	public String getNext() {
		return next;
	}

	public String getLast() {
		return last;
	}
}
