/*
 * Static helpers shared by the app: alert dialogs with an optional icon and a close action, and a
 * reversible text encoding that reverses then Base64-encodes. It also tests for null-like strings,
 * formats the current date and time, builds timestamp-based record codes and collects device
 * details as a map or JSON. Webservice uses encode for outgoing values and
 * getStringFromPrintStackTrace for error text.
 */
package br.com.valvitec.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Base64;
import android.util.Log;

import br.com.valvitec.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class Tools {

    // EXIBIR MENSAGEM ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static void showMessage(Context context, String title, String msg, final Activity activity_to_close, ProgressDialog pd, String type) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setTitle(title);
            builder.setMessage(msg);

            if( type != null) {
                switch (type) {
                    case "success":
                        builder.setIcon(context.getResources().getDrawable(R.drawable.ic_dialog_success));
                        break;
                    case "info":
                        builder.setIcon(context.getResources().getDrawable(android.R.drawable.ic_dialog_info));
                        break;
                    case "error":
                        builder.setIcon(context.getResources().getDrawable(R.drawable.ic_dialog_error));
                        break;
                }
            }

            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    if(activity_to_close != null) activity_to_close.finish();
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
            // The progress dialog is dismissed only after the alert is shown, so there is no
            // moment with no dialog on screen.
            if(pd!=null) pd.dismiss();
    }

    //ENCODE E DECODE ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static String encode(String value) {

        if (isNull(value))
            return null;

        byte[] data_to_encode;

        try {
            data_to_encode = new StringBuilder(value).reverse().toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }

        return Base64.encodeToString(data_to_encode, Base64.DEFAULT);

    }

    /**
     * The inverse of encode: Base64-decode, read the bytes as UTF-8, then reverse. Malformed
     * Base64 makes Base64.decode throw IllegalArgumentException, which is not caught here and
     * reaches the caller.
     */
    public static String decode(String encoded_value) {

        if (isNull(encoded_value)) return null;

        try {
            byte[] encoded_data = Base64.decode(encoded_value, Base64.DEFAULT);
            String encoded_string = new String(encoded_data, "UTF-8");

            // StringBuilder.reverse keeps surrogate pairs in order, so encode followed by decode
            // gives back the original text.
            return new StringBuilder(encoded_string).reverse().toString();

        } catch (UnsupportedEncodingException e) {
            return null;
        }

    }// decode

    //VERIFICA SE STRING É NULA ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static boolean isNull(String value) {
        if (value == null)
            return true;
        if (value.equals(""))
            return true;
        if (value.equals("null"))
            return true;
        return false;
    }

    //RETORNA EXCEPTION ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static String getStringFromPrintStackTrace(Exception e) {

        StringWriter errors = new StringWriter();
        e.printStackTrace(new PrintWriter(errors));
        String msg = e.toString();
        return msg;

    }

    // RETORNA DATA OU HORA ATUAL ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static String getDataHora(String type, String padrao){
        Calendar calendar = Calendar.getInstance();
        String dia = calendar.get(Calendar.DAY_OF_MONTH)+"";
        // Calendar.MONTH counts from 0, hence the +1.
        String mes = (calendar.get(Calendar.MONTH) + 1)+"";
        Log.e("IT", mes+"");
        String ano = calendar.get(Calendar.YEAR)+"";

        // A null type or padrao throws NullPointerException here.
        if(type.equals("data")) return (padrao.equals("br"))? dia+"/"+mes+"/"+ano :  ano+"-"+mes+"-"+dia;

        return calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND);
    }

    //GERA UM CODIGO PARA OS REGISTROS ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static String generateCode(String flag) {
        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%d%02d%02d%02d%02d%02d%03d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND),
                calendar.get(Calendar.MILLISECOND)) + flag;
    }

    //RETORNA AS INFORMAÇÕES DO DEVICE ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static Map<String, String> getDeviceInfos(Activity activity) {

        Map<String, String> device_infos = new HashMap<>();

        device_infos.put("os_version", System.getProperty("os.version")); // OS version
        device_infos.put("os_version_incremental", Build.VERSION.INCREMENTAL); // OS version
        device_infos.put("api_level", String.valueOf(Build.VERSION.SDK_INT));// API Level
        device_infos.put("device_model", Build.MODEL); // Device model
        device_infos.put("device_product", Build.PRODUCT); // Product
        device_infos.put("screen_w",  String.valueOf(activity.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
        device_infos.put("screen_h", String.valueOf(activity.getWindow().getWindowManager().getDefaultDisplay().getHeight()));

        return device_infos;

    }

    //RETORNA AS INFORMAÇÕES DO DEVICE EM FORMATO JSON OBJECT ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
    public static JSONObject getDeviceInfosAsJSON(Activity activity) {

        JSONObject device_infos = new JSONObject();

        try {
            device_infos.put("os_version", System.getProperty("os.version")); // OS version
            device_infos.put("os_version_incremental", Build.VERSION.INCREMENTAL); // OS version
            device_infos.put("api_level", String.valueOf(Build.VERSION.SDK_INT));// API Level
            device_infos.put("device_model", Build.MODEL); // Device model
            device_infos.put("device_product", Build.PRODUCT); // Product
            device_infos.put("screen_w", String.valueOf(activity.getWindow().getWindowManager().getDefaultDisplay().getWidth()));
            device_infos.put("screen_h", String.valueOf(activity.getWindow().getWindowManager().getDefaultDisplay().getHeight()));

            WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            device_infos.put("mac_address", wifiManager.getConnectionInfo().getMacAddress());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return device_infos;

    }

    // STRING PAD
    public static String strPad(String str, int qtd, String _char, int dir) {
        //dir 0 para direita, 1 para esquerda

        if( str.length() > qtd)
            return str.substring(0,qtd);

        if( str.length() == qtd) return str;

        if( str.length() < qtd) {

            int diff = qtd - str.length();
            String str_D = str;
            String str_L = "";

            for (int i = 1; i <= diff; i++) {

                if (dir == 0) str_D = str_D + _char;
                if (dir == 1) str_L = str_L + _char;

            }

            return (dir == 0) ? str_D : str_L + str;
        }

        return "";
    }

    /**
     * Turns year-month-day text into day/month/year, so "Y-M-D" becomes "D/M/Y". Null input, or
     * input with fewer than three dash-separated parts, throws inside the try and returns "".
     */
    public static String dataBr(String _data) {
        String data = "";

        try {
            String[] d = _data.split("-");
            data = d[2] + '/' + d[1] + '/' + d[0];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

}
