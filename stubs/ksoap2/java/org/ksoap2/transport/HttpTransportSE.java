// Stand-in for the ksoap2 SOAP library (org.ksoap2), which no package registry serves here: only the members
// this app calls. POSTs the envelope (text/xml, SOAPAction header) and hands the answer back to it.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(60000);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int status = connection.getResponseCode();
            // A SOAP Fault comes with HTTP 500: its body is still an envelope to read.
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + status + " sem resposta");
            }
            try (InputStream answer = in) {
                envelope.parseResponse(answer);
            }
        } finally {
            connection.disconnect();
        }
    }
}
