package com.galrarel.kys.model;

import java.util.List;

/**
 * The news list answer of one page; maxPage is the number of pages there are. getD is declared
 * here with its list type, so a caller using the raw type still gets a List.
 */
public class NewsBase<T> extends BaseModel<List<T>> {
    private int maxPage;

    public int getMaxPage() {
        return maxPage;
    }

    @Override
    public List<T> getD() {
        return super.getD();
    }
}
