package br.com.valvitec.thermalprinter;

import com.dantsu.escposprinter.connection.DeviceConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * What one print job needs: the printer connection (null = let the print task choose), its dpi, paper width in mm,
 * characters per line, and the formatted texts to print in order.
 */
public class AsyncEscPosPrinter {
    /**
     * Null means AsyncBluetoothEscPosPrint picks the first paired printer at print time.
     */
    private final DeviceConnection printerConnection;
    private final int printerDpi;
    private final float printerWidthMM;
    private final int printerNbrCharactersPerLine;
    /**
     * getTextsToPrint returns this same list, so callers see and change the live contents.
     */
    private final List<String> textsToPrint = new ArrayList<>();

    /**
     * Dpi, width and characters per line go to EscPosPrinter unchanged. They must match the
     * physical printer.
     */
    public AsyncEscPosPrinter(DeviceConnection printerConnection, int printerDpi, float printerWidthMM, int printerNbrCharactersPerLine) {
        this.printerConnection = printerConnection;
        this.printerDpi = printerDpi;
        this.printerWidthMM = printerWidthMM;
        this.printerNbrCharactersPerLine = printerNbrCharactersPerLine;
    }

    /**
     * Each text is parsed as formatted ESC/POS markup. Invalid markup ends the job with
     * FINISH_PARSER_ERROR. Returns this for chaining.
     */
    public AsyncEscPosPrinter addTextToPrint(String textToPrint) {
        textsToPrint.add(textToPrint);
        return this;
    }

    public DeviceConnection getPrinterConnection() {
        return printerConnection;
    }

    public int getPrinterDpi() {
        return printerDpi;
    }

    public float getPrinterWidthMM() {
        return printerWidthMM;
    }

    public int getPrinterNbrCharactersPerLine() {
        return printerNbrCharactersPerLine;
    }

    public List<String> getTextsToPrint() {
        return textsToPrint;
    }
}
