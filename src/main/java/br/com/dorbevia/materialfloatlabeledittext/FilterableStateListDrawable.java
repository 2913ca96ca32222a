package br.com.dorbevia.materialfloatlabeledittext;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.SparseArray;

/**
 * StateListDrawable whose states can each carry a color filter, applied to the state's drawable
 * whenever that state is selected.
 */
public class FilterableStateListDrawable extends StateListDrawable {

    private int mStateCount = 0;
    private SparseArray<ColorFilter> mFilterMap;

    public FilterableStateListDrawable() {
        super();
        mFilterMap = new SparseArray<>();
    }

    @Override
    public void addState(int[] stateSet, Drawable drawable) {
        super.addState(stateSet, drawable);
        mStateCount++;
    }

    /**
     * Adds a state whose drawable is drawn through the color filter; a null filter draws it as is.
     */
    public void addState(int[] stateSet, Drawable drawable, ColorFilter colorFilter) {
        int index = mStateCount;
        addState(stateSet, drawable);
        mFilterMap.put(index, colorFilter);
    }

    @Override
    public boolean selectDrawable(int index) {
        boolean changed = super.selectDrawable(index);
        // The map is still null while the superclass constructor selects its first drawable.
        if (mFilterMap != null && getCurrent() != null) {
            getCurrent().setColorFilter(mFilterMap.get(index));
        }
        return changed;
    }
}
