/*
 * Collects pages of resources from a PageIterator that a subclass supplies. It keeps the latest
 * page and also every resource seen so far, keyed by getId. A repeated id replaces the earlier
 * value while the LinkedHashMap keeps the first insertion position. Each call to next() fetches
 * from the current page and advances. clear() remembers how many pages were loaded, so the
 * following next() can refetch them all in one call.
 */
package com.ku6.client.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class ResourcePager<E> {

    protected Collection<E> currentPager;
    protected int page = 0, count = 1;
    protected final Map<Object, E> resources = new LinkedHashMap<Object, E>();

    protected boolean hasMore;

    public ResourcePager() {
        currentPager = new ArrayList<E>();
    }

    public ResourcePager<E> reset() {
        page = 0;
        return clear();
    }

    public ResourcePager<E> clear() {
        // Example: after three pages, page is 3, so count becomes 3. The next call to next() then
        // walks up to three pages starting from page 0 and rebuilds the same set.
        count = Math.max(1, page);
        page = 0;
        currentPager.clear();
        resources.clear();
        hasMore = true;
        return this;
    }

    public int size() {
        return resources.size();
    }

    public List<E> getResources() {
        return new ArrayList<E>(resources.values());
    }

    public List<E> getCurrentPager() {
        return new ArrayList<E>(currentPager);
    }


    public boolean next() throws IOException {
        boolean hasNext = true, lastNull = false;
        PageIterator<E> iterator = createIterator(page, -1);
        try {
            for (int i = 0; i < count && iterator.hasNext(); i++) {
                currentPager = iterator.next();
                lastNull = currentPager.isEmpty();
                if (lastNull)
                    break;
                for (E resource : currentPager) {
                    // register may replace a resource or return null to drop it.
                    resource = register(resource);
                    if (resource != null)
                        resources.put(getId(resource), resource);
                }
            }

            // After a multi-page reload, page is set so that the increment below leaves it just
            // past the last reloaded page. In the example, 3 - 1 = 2 and then 3. count goes back
            // to 1 for single-page steps.
            if (count > 1) {
                page = count - 1;
                count = 1;
            }

            page++;
        } catch (NoSuchPageException e) {
            hasMore = false;
            // Marks that no more pages remain, then rethrows the wrapped I/O failure.
            throw e.getCause();
        }

        // More pages remain only if the last page fetched was non-empty and the iterator still
        // reports a next page.
        hasNext = !(lastNull || !iterator.hasNext());
        hasMore = hasNext;
        return hasNext;
    }

    public boolean hasMore() {
        return hasMore;
    }

    protected E register(E resource) {
        return resource;
    }

    public abstract PageIterator<E> createIterator(int page, int elementsPerPage);

    protected abstract Object getId(E resource);

}
