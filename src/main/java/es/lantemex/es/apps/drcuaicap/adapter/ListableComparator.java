/*
 * Orders Listable items by ascending hashCode, so the resulting order follows whatever each item's
 * hashCode returns.
 */
package es.lantemex.es.apps.drcuaicap.adapter;

import es.lantemex.es.apps.drcuaicap.bean.Listable;

import java.util.Comparator;

public class ListableComparator implements Comparator<Listable> {

	@Override
	public int compare(Listable lhs, Listable rhs) {
        return Integer.compare(lhs.hashCode(), rhs.hashCode());
    }
}
