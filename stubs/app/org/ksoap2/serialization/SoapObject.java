/*
 * Replacement for the kSOAP 2 SOAP client library the app was built with (not served by any
 * registry). A SOAP object: an element name, a namespace and ordered properties. A property's
 * value is a nested SoapObject, a leaf SoapPrimitive, or null for a nil element; in a request it is the argument
 * value as given.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    /** Appends a property. */
    public SoapObject addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
        return this;
    }

    /** The number of properties. */
    public int getPropertyCount() {
        return names.size();
    }

    /** Fills info with the name of the property at index. */
    public void getPropertyInfo(int index, PropertyInfo info) {
        // Only the name is filled here; kSOAP 2 also copies the property's value and type.
        info.name = names.get(index);
    }

    public String getPropertyName(int index) {
        return names.get(index);
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    /** The value of the first property with that name; throws when there is none. */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("no property " + name + " in " + this.name);
        }
        return values.get(index);
    }

    /** The first property with that name as text (null for nil); throws when there is none. */
    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("anyType{");
        for (int index = 0; index < names.size(); index++) {
            text.append(names.get(index)).append('=').append(values.get(index)).append("; ");
        }
        return text.append('}').toString();
    }
}
