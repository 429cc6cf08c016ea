// Stand-in for the ksoap2 SOAP library (org.ksoap2), which no package registry serves here: only the members
// this app calls. Request: <Body><n0:method xmlns:n0="namespace"><prop xsi:type="xsd:string">value</prop>...;
// answer: the text of the first child element of the Body's response element.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Writes the request from the SoapObject set before the call and keeps the text of the answer's
 * first result element; ksoap2's getResponse gives a SoapPrimitive or SoapObject, but this stub
 * gives a String or null.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    private SoapObject bodyOut;
    private Object response;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    public Object getResponse() {
        return response;
    }

    @Override
    public String toXml() {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><v:Header/><v:Body>")
                .append("<n0:").append(bodyOut.name).append(" xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (String[] p : bodyOut.properties) {
            if (p[1] == null) {
                xml.append('<').append(p[0]).append(" xsi:nil=\"true\"/>");
            } else {
                xml.append('<').append(p[0]).append(" xsi:type=\"xsd:string\">")
                        .append(escape(p[1])).append("</").append(p[0]).append('>');
            }
        }
        return xml.append("</n0:").append(bodyOut.name).append("></v:Body></v:Envelope>").toString();
    }

    @Override
    public void parseResponse(InputStream in) throws IOException {
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Resposta SOAP inválida: " + e.getMessage(), e);
        }
        Element body = firstChild(envelope, "Body");
        Element answer = body == null ? null : firstChild(body, null);
        if (answer == null) {
            throw new IOException("Resposta SOAP sem Body");
        }
        if ("Fault".equals(answer.getLocalName()) && ENV.equals(answer.getNamespaceURI())) {
            Element fault = firstChild(answer, "faultstring");
            // A fault surfaces here as a plain IOException, not as ksoap2's SoapFault.
            throw new IOException("SOAP Fault: " + (fault == null ? answer.getTextContent() : fault.getTextContent()));
        }
        Element result = firstChild(answer, null);
        response = result == null ? null : result.getTextContent();
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
