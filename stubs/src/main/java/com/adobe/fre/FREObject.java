// Stand-in for the AIR runtime's Java API (com.adobe.fre), which only AIR itself provides.
package com.adobe.fre;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One ActionScript value: a String, an int, a Number (double), a Boolean, or an Object with named
 * properties. Reading it as another type throws FRETypeMismatchException, as AIR does; an int
 * reads as a Number too.
 */
public class FREObject {
    private final Object value;
    private final Map<String, FREObject> properties;

    protected FREObject(Object value, Map<String, FREObject> properties) {
        this.value = value;
        this.properties = properties;
    }

    /**
     * None of these factories checks the calling thread: AIR throws FREWrongThreadException when
     * one is called off the thread that runs the native function, but this stub never throws it.
     */
    public static FREObject newObject(String value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(int value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(double value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    public static FREObject newObject(boolean value) throws FREWrongThreadException {
        return new FREObject(value, null);
    }

    /** A new instance of an ActionScript class; only "Object" is known here. */
    public static FREObject newObject(String className, FREObject[] constructorArgs)
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        if (!"Object".equals(className)) {
            throw new FRETypeMismatchException("No such class: " + className);
        }
        return new FREObject(null, new LinkedHashMap<String, FREObject>());
    }

    private Object as(Class<?> type) throws FRETypeMismatchException {
        if (!type.isInstance(value)) {
            throw new FRETypeMismatchException("Not a " + type.getSimpleName() + ": " + this);
        }
        return value;
    }

    /**
     * The readers and the property calls never throw FREInvalidObjectException or
     * FREWrongThreadException here, while AIR throws them for an object that is no longer valid or
     * for a call off the native function's thread.
     */
    public String getAsString()
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return (String) as(String.class);
    }

    public int getAsInt()
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return (Integer) as(Integer.class);
    }

    public double getAsDouble()
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return ((Number) as(Number.class)).doubleValue();
    }

    public boolean getAsBool()
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return (Boolean) as(Boolean.class);
    }

    private Map<String, FREObject> properties() throws FRETypeMismatchException {
        if (properties == null) {
            throw new FRETypeMismatchException("Not an Object: " + this);
        }
        return properties;
    }

    public FREObject getProperty(String name)
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        return properties().get(name);
    }

    public void setProperty(String name, FREObject value)
            throws FRETypeMismatchException, FREInvalidObjectException, FREWrongThreadException {
        properties().put(name, value);
    }

    @Override
    public String toString() {
        return properties != null ? properties.toString() : String.valueOf(value);
    }
}
