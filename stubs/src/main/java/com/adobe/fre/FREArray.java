// Stand-in for the AIR runtime's Java API (com.adobe.fre), which only AIR itself provides.
package com.adobe.fre;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An ActionScript Array: its slots hold FREObjects, or null where nothing was set. */
public class FREArray extends FREObject {
    private final List<FREObject> items;

    protected FREArray(List<FREObject> items) {
        super(null, null);
        this.items = items;
    }

    public static FREArray newArray(int numElements) throws FREWrongThreadException {
        return new FREArray(new ArrayList<FREObject>(Arrays.asList(new FREObject[numElements])));
    }

    public long getLength() throws FREInvalidObjectException, FREWrongThreadException {
        return items.size();
    }

    public FREObject getObjectAt(long index) throws FREInvalidObjectException, FREWrongThreadException {
        return items.get((int) index);
    }

    public void setObjectAt(long index, FREObject value)
            throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        while (items.size() <= index) {
            items.add(null);
        }
        items.set((int) index, value);
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
