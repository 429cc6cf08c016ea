/*
 * Callback contract through which a webservice call reports its name, success flag and response
 * text.
 */
package br.com.valvitec.util;

public interface Webservice_interface {
    void wbsCallCompleted(String call_name, Boolean success, String response);
}
