/*
 * Runs one print job through the AsyncTask steps: onPreExecute shows the dialog on the UI thread,
 * doInBackground asks the subclass's conexao for a connection and prints, and onPostExecute turns
 * the returned code into a toast and a listener call. The job object is kept in printerData
 * between the background step and onPostExecute. The codes below are the only values
 * doInBackground returns.
 */
package br.com.valvitec.thermalprinter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dantsu.escposprinter.EscPosPrinter;
import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.exceptions.EscPosConnectionException;
import com.dantsu.escposprinter.exceptions.EscPosParserException;

import java.lang.ref.WeakReference;

/**
 * Prints an {@link AsyncEscPosPrinter} job off the UI thread: connects, sends each formatted text through the ESC/POS
 * library, disconnects. A progress dialog shows meanwhile; the outcome is toasted and reported to the listener.
 */
public abstract class AsyncEscPosPrint extends AsyncTask<AsyncEscPosPrinter, Integer, Integer> {
    /**
     * Result codes passed to onError; FINISH_SUCCESS is the only one that leads to onSuccess
     * instead.
     */
    public static final int FINISH_SUCCESS = 1;
    public static final int FINISH_NO_PRINTER = 2;
    public static final int FINISH_PRINTER_DISCONNECTED = 3;
    public static final int FINISH_PARSER_ERROR = 4;

    public interface OnPrintFinished {
        void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException);

        void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter);
    }

    /**
     * Held weakly so a finished Activity can still be collected while printing; when it is gone,
     * the dialog and toast are skipped.
     */
    private final WeakReference<Context> contextRef;
    private final OnPrintFinished onPrintFinished;
    private ProgressDialog dialog;
    /**
     * Written in doInBackground and read in onPostExecute; stays null when no job was passed, so
     * the listener then gets null.
     */
    private AsyncEscPosPrinter printerData;

    public AsyncEscPosPrint(Context context, OnPrintFinished onPrintFinished) {
        this.contextRef = new WeakReference<>(context);
        this.onPrintFinished = onPrintFinished;
    }

    /** The connection to print through, or null when there is no printer. Runs on the background thread. */
    protected abstract DeviceConnection conexao(AsyncEscPosPrinter printerData);

    @Override
    protected void onPreExecute() {
        Context context = contextRef.get();
        if (context != null) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Aguarde...");
            dialog.setMessage("Imprimindo...");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Integer doInBackground(AsyncEscPosPrinter... printersData) {
        // Nothing to print counts as no printer, before any connection is opened.
        if (printersData.length == 0 || printersData[0] == null) {
            return FINISH_NO_PRINTER;
        }
        printerData = printersData[0];
        DeviceConnection connection = conexao(printerData);
        if (connection == null) {
            return FINISH_NO_PRINTER;
        }
        try {
            EscPosPrinter printer = new EscPosPrinter(connection, printerData.getPrinterDpi(),
                    printerData.getPrinterWidthMM(), printerData.getPrinterNbrCharactersPerLine());
            for (String text : printerData.getTextsToPrint()) {
                printer.printFormattedText(text);
            }
            return FINISH_SUCCESS;
        } catch (EscPosConnectionException e) {
            return FINISH_PRINTER_DISCONNECTED;
        } catch (EscPosParserException e) {
            return FINISH_PARSER_ERROR;
        } finally {
            // Runs after each return inside the try, on success and on both caught errors; the
            // early returns above never got a connection, so they skip it.
            connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(Integer result) {
        // dialog stays null when the context was already gone in onPreExecute, hence the check.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        Context context = contextRef.get();
        if (context != null) {
            Toast.makeText(context, mensagem(result), Toast.LENGTH_LONG).show();
        }
        if (onPrintFinished != null) {
            if (result == FINISH_SUCCESS) {
                onPrintFinished.onSuccess(printerData);
            } else {
                onPrintFinished.onError(printerData, result);
            }
        }
    }

    private static String mensagem(int result) {
        switch (result) {
            case FINISH_SUCCESS: return "Impressão concluída!";
            case FINISH_NO_PRINTER: return "Nenhuma impressora encontrada. Pareie a impressora Bluetooth.";
            case FINISH_PRINTER_DISCONNECTED: return "Não foi possível conectar à impressora.";
            // The default also covers FINISH_PARSER_ERROR, the only other code doInBackground
            // returns.
            default: return "Erro ao montar o texto da impressão.";
        }
    }
}
