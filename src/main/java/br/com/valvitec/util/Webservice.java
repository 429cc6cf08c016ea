/*
 * Runs one POST call to a JSON web service in the background while a ProgressDialog is shown, and
 * then reports flag, status and result to the listener. A caller builds it, calls setMethod, adds
 * named params with putParam(name, value), and then calls execute(flag). executeCall posts the
 * encoded named params as a JSON body and expects a reply with a boolean "status" and a "msg". It
 * sets completed on every path it handles, which ends the wait in doInBackground. Cancelling the
 * dialog suppresses the callback.
 */
package br.com.valvitec.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

import br.com.valvitec.controller.Configuracao;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Webservice extends AsyncTask<String, Integer, Void> {

    private Context context;
    private Webservice_interface listener;
    private String wbs_url;
    private String wbs_user;
    private String wbs_pass;
    /**
     * Appended as is to wbs_url to form the request URL.
     */
    private String method = "";
    private String flag;
    /**
     * Positional params go only into the SOAP request built by executeCallOld.
     */
    private List<String> params = new ArrayList<>();
    /**
     * Stays null until setMethod runs, so putParam(name, value) and executeCall need setMethod to
     * be called first.
     */
    private HashMap<String, String> params_nomeados;
    public JSONObject response;
    public Boolean status = false;
    public String result = null;
    private ProgressDialog progress_dialog;
    private String progress_dialog_title = "Processando...";
    private String progress_dialog_msg = "aguarde...";
    private HttpURLConnection conn;

    /**
     * Set by executeCall on every path it handles, or by cancelling the dialog; doInBackground
     * waits on it.
     */
    private boolean completed = false;
    private boolean manual_cancel = false;

    /**
     * The URL and credentials come from the stored "webservice" configuration. If load fails they
     * stay null, and the URL becomes "null" plus the method. new URL then throws
     * MalformedURLException, which is an IOException, and the result is "Err0002".
     */
    public Webservice(Context context, Webservice_interface wbs_interface) {

        this.context = context;
        this.listener = wbs_interface;

        Configuracao configuracao = new Configuracao(context);

        if (configuracao.load("webservice")) {
            this.wbs_url = configuracao.wbs_url;
            this.wbs_user = configuracao.wbs_user;
            this.wbs_pass = configuracao.wbs_pass;
        }

    }

    public Webservice(String url, String user, String pass, Context context, Webservice_interface wbs_interface) {

        this.wbs_url = url;
        this.wbs_user = user;
        this.wbs_pass = pass;
        this.context = context;
        this.listener = wbs_interface;
    }

    /**
     * Also resets both parameter collections, so any params added before this call are discarded.
     */
    public void setMethod(String method) {
        this.method = method;
        this.params = new ArrayList<String>();
        this.params_nomeados = new HashMap<String, String>();
    }

    public void putParam(String param) {
        params.add(param);
    }

    /**
     * Values are stored Base64-encoded by Tools.encode, while keys are sent as given.
     */
    public void putParam(String name, String param) {
        params_nomeados.put(name, Tools.encode(param));
    }

    public void setProgressDialogLabels(String title, String msg) {
        progress_dialog_title = title;
        progress_dialog_msg = msg;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This runs on the UI thread, so context must be able to show a dialog.
        progress_dialog = ProgressDialog.show(context, progress_dialog_title, progress_dialog_msg);
        progress_dialog.setCanceledOnTouchOutside(true);

        progress_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Marks the call as finished and user-cancelled, so onPostExecute only dismisses
                // the dialog and skips the listener.
                completed = true;
                manual_cancel = true;
            }
        });
    }

    @Override
    protected Void doInBackground(String... params) {

        try {

            // The flag goes back to the listener so a caller can tell its calls apart. If execute
            // is called without arguments, this throws, the exception is caught, and the listener
            // gets a null flag, false and a null result.
            this.flag = params[0];
            executeCall();

            // executeCall has already set completed on the paths it handles, so this loop normally
            // ends at once. Each pass would post 0 to onProgressUpdate.
            while (!completed) {
                publishProgress(0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        progress_dialog.setMessage(String.valueOf(values[0]));
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog is dismissed before the callback, so the listener can show its own dialog.
        progress_dialog.dismiss();

        if (!manual_cancel ) {
            listener.wbsCallCompleted(this.flag, this.status, this.result);
        }
    }

    public void executeCall() {

        try {

            // Plain concatenation, so any separator between the base URL and the method must
            // already be in one of them.
            URL urlObj = new URL(this.wbs_url + this.method);

            conn = (HttpURLConnection) urlObj.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Accept-Charset","UTF-8");
            conn.setRequestProperty("Content-Type", "application/json; utf-8");
            conn.setRequestProperty("Accept", "application/json");
            // Read timeout is 10 s and connect timeout is 15 s. Hitting either raises an
            // IOException and lands in one of the error branches.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.connect();

            // The body is a flat JSON object of encoded values, e.g. {"name":"<Base64 text>"}.
            String paramsString = new JSONObject(params_nomeados).toString();

            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            // writeBytes keeps only the low eight bits of each char. Base64 values are plain
            // ASCII.
            wr.writeBytes(paramsString);
            wr.flush();
            wr.close();

        } catch (IOException e) {
            this.status = false;
            this.result = "Err0002: " + e.getMessage();
            if (conn != null) conn.disconnect();
            completed = true;
            return;
        }

        try {

            // getInputStream throws for HTTP error statuses, and that is reported below as
            // "Err0003".
            InputStream in = new BufferedInputStream(conn.getInputStream());

            BufferedReader reader = new BufferedReader(new InputStreamReader(in));

            StringBuilder results = new StringBuilder();
            String line;

            // readLine drops line breaks, so the reply is joined into one line before it is parsed
            // as JSON.
            while ((line = reader.readLine()) != null) {
                results.append(line);
            }

            response = new JSONObject(results.toString());

            // A missing or non-boolean "status", or a missing "msg", throws JSONException and
            // gives "Err0003". A false status gives "Erro: " plus the msg.
            if (response.getBoolean("status")) {

                this.status = true;
                this.result = response.get("msg").toString();

            } else {
                this.status = false;
                this.result = "Erro: " + response.get("msg").toString();
            }

            completed = true;

        } catch (Exception e) {

            e.printStackTrace();

            this.status = false;
            this.result = "Err0003: " + e.getMessage();
            completed = true;

        } finally {

            // Disconnects and sets completed on every exit from the reading block, including
            // unexpected exceptions.
            if (conn != null) {
                conn.disconnect();
            }

            completed = true;
        }
    }

    /**
     * SOAP 1.1 form of the call: wbs_url is used as both the namespace and the endpoint. The
     * encoded credentials are sent, then the positional params as param3, param4 and so on, so two
     * params go out as param3 and param4. Success means the JSON reply has return_status "ok", and
     * return_content becomes the result.
     */
    public void executeCallOld() {

        SoapObject soap = new SoapObject(wbs_url, method);

        soap.addProperty("wbs_user", Tools.encode(wbs_user));
        soap.addProperty("wbs_pass", Tools.encode(wbs_pass));

        if (!params.isEmpty()) {

            int i = 3;

            for (String param : params) {
                Log.e("IT", "param: " + param);
                soap.addProperty("param" + i, Tools.encode(param));
                i++;
            }
        }

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

        envelope.setOutputSoapObject(soap);

        HttpTransportSE se = new HttpTransportSE(wbs_url);

        try {

            // The call is made with an empty SOAP action.
            se.call("", envelope);

            Object msg = envelope.getResponse();

            JSONObject resposta = new JSONObject(String.valueOf(msg));

            if (resposta.get("return_status").toString().equals("ok")) {

                this.status = true;
                this.result = resposta.get("return_content").toString();

            } else {
                this.status = false;
                this.result = "Erro: " + resposta.get("return_content").toString();
            }

            completed = true;

        } catch (Exception e) {
            this.status = false;
            // The error text holds only the exception's class name and message, from
            // getStringFromPrintStackTrace.
            this.result = "Erro na Requisição ao Webservice | Exception: " + Tools.getStringFromPrintStackTrace(e);
            completed = true;
            e.printStackTrace();
        }
    }
}
