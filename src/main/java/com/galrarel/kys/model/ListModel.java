/*
 * Fixes BaseModel's payload type to List<T>, which BPModel and CompetitionBase inherit.
 */
package com.galrarel.kys.model;

import java.util.List;

public class ListModel<T> extends BaseModel<List<T>> {
}
