package com.galrarel.kys.model;

/**
 * A list answer of one page; maxPage is the number of pages there are.
 */
public class PageModel<T> extends ListModel<T> {
    private int maxPage;

    public int getMaxPage() {
        return maxPage;
    }
}
