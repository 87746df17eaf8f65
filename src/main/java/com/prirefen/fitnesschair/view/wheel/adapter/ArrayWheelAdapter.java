/*
 * Wheel adapter that turns each array element into item text. CharSequence elements are returned
 * as they are, and any other element goes through toString.
 */
package com.prirefen.fitnesschair.view.wheel.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    Context context;
    private T items[];

    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // An index outside the array gives null text rather than an exception.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }
}
