// Stand-in for the app's copy of the jzxiang time-picker library (
// com.jzxiang.pickerview.adapters.ArrayWheelAdapter): items from an array, with a unit. Written for this app from its callers; not the library's code.
package com.jzxiang.pickerview.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items, String unit) {
        super(context, unit);
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    protected String getItemValue(int index) {
        return String.valueOf(items[index]);
    }
}
