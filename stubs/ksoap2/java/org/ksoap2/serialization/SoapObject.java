// Stand-in for the ksoap2 SOAP library (org.ksoap2), which no package registry serves here: only the members
// this app calls. The called method: its namespace, name and named properties, in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        // Values are kept as text here; ksoap2 keeps the object itself.
        properties.add(new String[]{name, value == null ? null : String.valueOf(value)});
        return this;
    }
}
