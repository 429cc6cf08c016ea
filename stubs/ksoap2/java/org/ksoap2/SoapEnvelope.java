// Stand-in for the ksoap2 SOAP library (org.ksoap2), which no package registry serves here: only the members
// this app calls. A SOAP 1.1 envelope: writes the request XML and reads the answer.
package org.ksoap2;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The whole request document. */
    public abstract String toXml();

    /** Reads the answer document; a SOAP Fault becomes an IOException with its faultstring. */
    public abstract void parseResponse(InputStream in) throws IOException;
}
