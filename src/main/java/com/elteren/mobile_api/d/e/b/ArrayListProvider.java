/*
 * ListProvider whose createList returns a new, empty, raw ArrayList on each call.
 */
package com.elteren.mobile_api.d.e.b;

import com.elteren.mobile_api.g.ListProvider;

import java.util.ArrayList;
import java.util.List;

public class ArrayListProvider extends ListProvider {
    @Override
    public List createList() {
        return new ArrayList();
    }
}
