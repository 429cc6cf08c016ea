/*
 * Prints an order receipt on a Bluetooth ESC/POS thermal printer. The order arrives as a JSON
 * string in the "pedido" intent extra; onCreate parses it, checks that Bluetooth exists and is on,
 * and wires up the browse and print buttons. browseBluetoothDevice sets selectedDevice from the
 * printers that BluetoothPrintersConnections lists. printBluetooth requests any missing Bluetooth
 * permission, or else hands the printer built by getAsyncEscPosPrinter to
 * AsyncBluetoothEscPosPrint. getAsyncEscPosPrinter reads dpi, characters per line and paper width
 * from the form and lays out the receipt in the library's tag markup. It changes the font size,
 * separator and product-name width when the 50 mm option is checked.
 */
package br.com.valvitec.view.impressao;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.valvitec.R;
import br.com.valvitec.thermalprinter.AsyncBluetoothEscPosPrint;
import br.com.valvitec.thermalprinter.AsyncEscPosPrint;
import br.com.valvitec.thermalprinter.AsyncEscPosPrinter;
import br.com.valvitec.util.Tools;

import com.dantsu.escposprinter.connection.DeviceConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothConnection;
import com.dantsu.escposprinter.connection.bluetooth.BluetoothPrintersConnections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Imprimir_pedido extends AppCompatActivity {

    /* impressora bluetooth*/
    private BluetoothConnection selectedDevice;

    /* variaveis para impressao bluetooth*/
    BluetoothManager bluetoothManager;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Request codes for the enable-Bluetooth activity and the runtime permission requests;
     * PERMISSION_BLUETOOTH serves both purposes.
     */
    public static final int PERMISSION_BLUETOOTH = 1;
    public static final int PERMISSION_BLUETOOTH_ADMIN = 2;
    public static final int PERMISSION_BLUETOOTH_CONNECT = 3;
    public static final int PERMISSION_BLUETOOTH_SCAN = 4;
    public Button button_bluetooth;

    /* variaveis de impressão */
    JSONObject pedidoJSON;
    TextView txtPedido;
    EditText dpi;
    EditText caracteresLinha;
    EditText larguraMM;
    RadioGroup grupoImpressora;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imprimir_pedido);

        // getAdapter returns null on devices without Bluetooth, a case checkBluetooth handles.
        bluetoothManager = getSystemService(BluetoothManager.class);
        bluetoothAdapter = bluetoothManager.getAdapter();

        // checkBluetooth returns false only when there is no adapter. A disabled adapter starts
        // the enable prompt and still returns true, and its result is handled in onActivityResult.
        if(!this.checkBluetooth()) {
            finish();
        }

        Bundle b = getIntent().getExtras();

        try {
            // If the "pedido" extra is not valid JSON, an error is shown and the activity closes.
            pedidoJSON = new JSONObject(b.getString("pedido"));
        } catch (JSONException e) {
            e.printStackTrace();
            Tools.showMessage(this, "Atenção!", "Erro ao carregar dados do pedido", null, null, "error");
            finish();
            return;
        }

        txtPedido = findViewById(R.id.txtPedido);
        try {
            // A missing "numero" only leaves the title unset; the exception is logged and setup
            // continues.
            txtPedido.setText("Imprimir Pedido: " + pedidoJSON.getString("numero"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        dpi = findViewById(R.id.dpi);
        caracteresLinha = findViewById(R.id.caracteresPorLinha);
        larguraMM = findViewById(R.id.larguraMM);

        grupoImpressora = findViewById(R.id.grupoImpressora);

        this.button_bluetooth = this.findViewById(R.id.button_bluetooth);
        this.button_bluetooth.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                    printBluetooth();
            }

        });

        //button de navegar bluetooth
        Button buttonBrowseDevice = this.findViewById(R.id.button_bluetooth_browse);
        buttonBrowseDevice.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                browseBluetoothDevice();
            }

        });
    }


    private boolean checkBluetooth() {

        if (bluetoothAdapter == null) {
            // Device doesn't support Bluetooth
            Tools.showMessage(this, "Atenção!", "Este dispositivo não suporta impressão Bluetooth", null, null, "error");

            return false;
        }

        // Turning Bluetooth on is left to the system prompt, and the user's answer arrives in
        // onActivityResult.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, PERMISSION_BLUETOOTH);
        }

        return true;
    }

    public void browseBluetoothDevice() {
        // Item 0 of the dialog is a blank entry, so printer k of the list sits at item k+1. For
        // example, with two printers the dialog has three items, and tapping item 2 selects
        // bluetoothDevicesList[1]. If getList returns null, no dialog opens.
        final BluetoothConnection[] bluetoothDevicesList = (new BluetoothPrintersConnections()).getList();

        if (bluetoothDevicesList != null) {
            final String[] items = new String[bluetoothDevicesList.length + 1];
            items[0] = "";
            int i = 0;
            for (BluetoothConnection device : bluetoothDevicesList) {
                items[++i] = device.getDevice().getName();
            }
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Imprimir_pedido.this);
            alertDialog.setTitle("Selecione a impressora");
            alertDialog.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Shifts the tapped index back to a list index. A value of -1 means the blank
                    // entry was tapped, which clears the selection.
                    int position = (i - 1);
                    if (position == -1) {
                        Imprimir_pedido.this.selectedDevice = null;
                    } else {
                        Imprimir_pedido.this.selectedDevice = bluetoothDevicesList[position];
                    }
                    Button button = Imprimir_pedido.this.findViewById(R.id.button_bluetooth_browse);
                    // The browse button shows the chosen printer's name, or goes blank when the
                    // empty entry is picked.
                    button.setText(items[i]);
                }
            });

            AlertDialog alert = alertDialog.create();
            alert.setCanceledOnTouchOutside(false);
            alert.show();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as the user declining to turn Bluetooth on, shows
        // an error and closes the activity.
        if (resultCode != Activity.RESULT_OK) {
            Tools.showMessage(this, "Atenção!", "O Bluetooth deve estar ativo...", null, null, "error");
            finish();
        }
    }

    public void printBluetooth() {

        // Each call requests at most one missing permission, in the order BLUETOOTH,
        // BLUETOOTH_ADMIN, then BLUETOOTH_CONNECT and BLUETOOTH_SCAN on Android 12
        // (VERSION_CODES.S) and later. Printing starts only when none of them is missing.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.BLUETOOTH }, PERMISSION_BLUETOOTH);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADMIN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.BLUETOOTH_ADMIN }, PERMISSION_BLUETOOTH_ADMIN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.BLUETOOTH_CONNECT }, PERMISSION_BLUETOOTH_CONNECT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.BLUETOOTH_SCAN }, PERMISSION_BLUETOOTH_SCAN);
        } else {
            try {
                // The print outcome is only logged through these callbacks. Errors thrown while
                // building the printer or its text, such as a missing JSON key, are shown in a
                // dialog instead.
                new AsyncBluetoothEscPosPrint(
                        this,
                        new AsyncEscPosPrint.OnPrintFinished() {
                            @Override
                            public void onError(AsyncEscPosPrinter asyncEscPosPrinter, int codeException) {
                                Log.e("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : An error occurred !");
                            }

                            @Override
                            public void onSuccess(AsyncEscPosPrinter asyncEscPosPrinter) {
                                Log.i("Async.OnPrintFinished", "AsyncEscPosPrint.OnPrintFinished : Print is finished !");
                            }
                        }
                ).execute(this.getAsyncEscPosPrinter(selectedDevice));
            }catch (Exception e){
                Tools.showMessage(this, "Erro!", e.getMessage(), null, null, "error");
            }

        }
    }

    /**
     * Asynchronous printing
     */
    public AsyncEscPosPrinter getAsyncEscPosPrinter(DeviceConnection printerConnection) throws JSONException {
        // Defaults for a 203 dpi printer with 45 characters per line on 75 mm paper.
        Integer dpiTemp = 203;
        Integer caracteresLinhaTemp = 45;
        Integer larguraMMTemp = 75;
        try{
            dpiTemp = Integer.parseInt(this.dpi.getText().toString());
            caracteresLinhaTemp = Integer.parseInt(this.caracteresLinha.getText().toString());
            larguraMMTemp = Integer.parseInt(this.larguraMM.getText().toString());
        } catch (Exception e) {
            dpiTemp = 203;
            caracteresLinhaTemp = 45;
        }

        final String ESC_FONT_SIZE_NORMAL = "normal";
        final String ESC_FONT_SIZE_WIDE = "wide";
        // The full separator is used for wider paper; the shorter one is for the 50 mm option.
        final String ESC_SEPARATOR = "[C]########## ########## ########## ##########\n";
        final String ESC_SEPARATOR_50 = "[C]######################### \n";

        // The printer is built from the connection, dpi, width in millimetres and characters per
        // line, in that order.
        AsyncEscPosPrinter printer = new AsyncEscPosPrinter(printerConnection, dpiTemp, larguraMMTemp, caracteresLinhaTemp);
        String texto =  "[C]" +
                            "<font size='" + ESC_FONT_SIZE_NORMAL + "'>" + pedidoJSON.getString("empresaNome") + "</font>\n";
        texto = texto + "[L]\n";
        texto = texto + "[L]\n";
        String esc_font_size = ESC_FONT_SIZE_WIDE;
        String esc_separator = ESC_SEPARATOR;
        // The 50 mm option keeps the heading at normal size and uses the shorter separator so the
        // header fits the narrower paper.
        if(this.grupoImpressora.getCheckedRadioButtonId() == R.id.radioButton50mm){
            esc_font_size = ESC_FONT_SIZE_NORMAL;
            esc_separator = ESC_SEPARATOR_50;
        }
        texto = texto + "[C]" +
                            "<font size='" + esc_font_size + "'>COMPROVANTE DE PEDIDO!</font>\n";
        texto = texto + "[L]\n";
        texto = texto + "[L]Data Pedido: <b>" + pedidoJSON.getString("data") + "</b>\n";
        texto = texto + "[L]Num: <b>" + pedidoJSON.getString("numero") + "</b>\n";
        texto = texto + "[L]Venc:  <b>" + pedidoJSON.getString("vencimento") + " (" + pedidoJSON.getString("vencimentoDias") + " dias)</b>\n";
        texto = texto + esc_separator;
        texto = texto + "[L]\n";

        // Every key read with getString, getJSONObject or getJSONArray must be present. Otherwise
        // a JSONException stops the build and printBluetooth shows the error.
        JSONObject clienteJSON = pedidoJSON.getJSONObject("cliente");

        texto = texto + "[L]Cliente: <b>" + clienteJSON.getString("nome") + "</b>\n";
        texto = texto + "[L]Nome: <b>" + clienteJSON.getString("fantasia") + "</b>\n";
        texto = texto + "[L]CNPJ: <b>" + clienteJSON.getString("cnpj") + "</b>\n";
        texto = texto + "[L]End: <b>" + clienteJSON.getString("endereco") + "</b>\n";
        texto = texto + "[L]Bairro: <b>" + clienteJSON.getString("bairro") + "</b>\n";
        texto = texto + "[L]CEP: <b>" + clienteJSON.getString("cep") + "</b>\n";
        texto = texto + "[L]Cidade: <b>" + clienteJSON.getString("cidade") + "</b>\n";
        texto = texto + "[L]Tel: <b>" + clienteJSON.getString("telefone") + "</b>\n";

        texto = texto + esc_separator;
        texto = texto + "[L]\n";
        // [L], [C] and [R] are the library's alignment tags. Each column after the product name is
        // right-aligned on the same line.
        texto = texto + "[L]<u>PRODUTO</u>[R]<u>QTD</u>[R]<u>UNI</u>[R]<u>TOTAL</u> \n";

        JSONArray itens = pedidoJSON.getJSONArray("itens");
        // Maximum number of product-name characters on the item line: 18 normally, 10 for 50 mm
        // paper.
        Integer limiteDescricaoProduto = 18;
        if(this.grupoImpressora.getCheckedRadioButtonId() == R.id.radioButton50mm){
            limiteDescricaoProduto = 10;
        }
        for (int i = 0; i < itens.length(); i++) {
            JSONObject item = itens.getJSONObject(i);
            String produtoNome = item.getString("nome");
            Integer tamanhoDescricaoProduto = produtoNome.length();

            String linha = "[L]" +
                    ((tamanhoDescricaoProduto > limiteDescricaoProduto) ? produtoNome.substring(0, limiteDescricaoProduto) : produtoNome)
                    + "[R]" + item.getString("quantidade")
                    + "[R]" + item.getString("valorUnitario")
                    + "[R]" + item.getString("valorTotal") + "\n";
            // A longer name is split across lines. For example, a 25-character name with the limit
            // of 18 prints its first 18 characters on the item line and the remaining 7 on the
            // next line.
            if(tamanhoDescricaoProduto > limiteDescricaoProduto) {
                linha = linha + "[L]" + produtoNome.substring(limiteDescricaoProduto, tamanhoDescricaoProduto) + "\n";
            }
            // optString returns an empty string for a missing key, so items without observacao
            // print no note line.
            if(!item.optString("observacao").isEmpty()) {
                linha = linha + "[L]" + "Obs: " + item.getString("observacao") + "\n";
            }
            texto = texto + linha;
        }
        // String.format without a locale uses the device default, so the decimal separator follows
        // it; 1234.5 prints as "1234,50" under a Portuguese locale.
        Double valorFinal = pedidoJSON.getDouble("total_double");
        texto = texto + "\n" +
                            "[R]<u>TOTAL:</u> <b>" + String.format("%.2f", valorFinal) + "</b>\n" +
                        "\n";
        texto = texto + esc_separator;
        // Unlike the item notes, the order-level observacao is read with getString, so the key
        // must exist even when it is empty.
        if(!pedidoJSON.getString("observacao").isEmpty()) {
            texto = texto + "\n[L]<b>Obs:</b> " + pedidoJSON.getString("observacao") + "\n";
        }
        texto = texto + "\n\n" +
                            "[C]...................................\n" +
                            "[C]Assinatura do cliente\n";

        // Returns the printer with the whole receipt text attached.
        return printer.addTextToPrint(texto);

    }

    /**
     * Presets for the two paper options. 50 mm sets 30 characters per line and a 55 mm width, and
     * 70 mm sets 45 characters and 75 mm. Each puts 203 in dpi when its button is checked.
     */
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
            case R.id.radioButton50mm:
                if (checked)
                    this.dpi.setText("203");
                this.caracteresLinha.setText("30");
                this.larguraMM.setText("55");
                break;
            case R.id.radioButton70mm:
                if (checked)
                    this.dpi.setText("203");
                this.caracteresLinha.setText("45");
                this.larguraMM.setText("75");
                break;
        }
    }



}
