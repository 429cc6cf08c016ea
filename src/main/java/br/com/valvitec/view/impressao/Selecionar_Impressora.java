package br.com.valvitec.view.impressao;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.com.valvitec.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Selecionar_Impressora extends AppCompatActivity {

    Button btnPesquisar;

    public ProgressDialog progressDialog;

    List<Map<String, Object>> devicesPareados;
    List<String> macsPareados;
    List<BluetoothDevice> bluetoothDevices;

    ListView listDevicesPareados;

    BroadcastReceiver mReceiver;

    private BluetoothAdapter bluetoothAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.impresao_selecionar_impressora);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(getResources().getString(R.string.cor_padrao))));

        setTitle("Selecionar Impressora");

        devicesPareados = new ArrayList<>();
        macsPareados = new ArrayList<>();
        bluetoothDevices = new ArrayList<>();

        progressDialog = new ProgressDialog(this);

        btnPesquisar = findViewById(R.id.btnPesquisar);
        btnPesquisar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pesquisarNovosdevices();
            }
        });

        listDevicesPareados = findViewById(R.id.listDevicesPareados);

        listDevicesPareados.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selecionarDevice(position);
            }
        });

        // Cadastrando Um BroadCast Para pegar Os novos Aparelhos
        mReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                try{
                    String action = intent.getAction();
                    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        // Pega o Objeto BluetoothDevice do Intent
                        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Se ele já está na Lista, pula ele
                        if (!bluetoothDevices.contains(device)) {
                            // Pega o Nome e Mac Address e coloca em uma Lista
                            Map<String,Object> obj = new HashMap<>();
                            // The name can be null for devices that have not reported one; the
                            // adapter then shows an empty name cell.
                            obj.put("nome", device.getName());
                            obj.put("mac", (device.getAddress()).toUpperCase());
                            // The three lists are appended together so one index refers to the
                            // same device in each; selection by list position relies on this.
                            devicesPareados.add(obj);
                            macsPareados.add((device.getAddress()).toUpperCase());
                            bluetoothDevices.add(device);
                        }
                    } else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){
                        // Discovery results are shown only when the scan ends, not as each device
                        // is found.
                        progressDialog.dismiss();
                        atualizarListaDevices();
                    }
                }catch(Exception e){
                    Toast.makeText(Selecionar_Impressora.this,"Erro: " + e.getMessage(),Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The same receiver handles both actions, so it is registered once per filter; it stays
        // registered until a device is selected or the screen is destroyed.
        registerReceiver(mReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        registerReceiver(mReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

        exibirDispositivosPareados();
    }
    /**
     * Rebuilds the lists from the bonded devices, so any devices found by an earlier scan are
     * dropped.
     */
    private void exibirDispositivosPareados() {
        try{
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (bluetoothAdapter == null)
                throw new Exception("Seu Aparelho Não Suporta Conexão com Impressoras Bluetooth!");

            // Solicita ao Usuário que ative o Bluetooth
            if (!bluetoothAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // The enable request returns asynchronously, so if Bluetooth was off, the next
                // check still sees it disabled; the list is filled when onActivityResult gets 999.
                startActivityForResult(enableIntent, 999);
            }

            if (!bluetoothAdapter.isEnabled())
                throw new Exception("Ative o Bluetooth do seu Aparelho!");

            // Pega uma Lista com os Dispositivos Pareados
            Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
            // New list objects are created, so the adapter must be reset afterwards to show them.
            devicesPareados = new ArrayList<>();
            macsPareados = new ArrayList<>();
            bluetoothDevices = new ArrayList<>();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice device : pairedDevices) {
                    // Pega o Nome e Mac Address e coloca em uma Lista
                    Map<String,Object> obj = new HashMap<>();
                    obj.put("nome", device.getName());
                    obj.put("mac", (device.getAddress()).toUpperCase());
                    devicesPareados.add(obj);
                    macsPareados.add((device.getAddress()).toUpperCase());
                    bluetoothDevices.add(device);
                }
            }

            atualizarListaDevices();
        }catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 999 && resultCode == RESULT_OK) exibirDispositivosPareados();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) unregisterReceiver(mReceiver);
    }

    private void atualizarListaDevices(){
        try{
            // Clearing the adapter first forces the ListView to drop rows bound to the previous
            // list.
            listDevicesPareados.setAdapter(null);
            listDevicesPareados.setAdapter(new SimpleAdapter(this,
                    devicesPareados, R.layout.impressao_list_impressoras, new String[]{"nome", "mac"},
                    new int[]{R.id.bluetooth_device_nome, R.id.bluetooth_device_mac}));
            progressDialog.dismiss();
        }catch(Exception e){
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
    private void selecionarDevice(int position){
        try{
            // Unregistered before finishing so no further discovery broadcasts reach this
            // activity; a second call would throw and is caught.
            this.unregisterReceiver(mReceiver);
            mReceiver = null;
            BluetoothDevice dispositivo = bluetoothDevices.get(position);

            Intent intent = new Intent();
            // The caller receives the device as a Gson JSON string under the key
            // "bluetoothDevice", not as a parcelable.
            intent.putExtra("bluetoothDevice", new Gson().toJson(dispositivo));
            setResult(RESULT_OK, intent);
            finish();
        }catch(Exception e){
            Toast.makeText(this,"Atenção!",Toast.LENGTH_SHORT).show();
        }
    }
    public void pesquisarNovosdevices() {
        try {
            progressDialog.setTitle("Aguarde!");
            progressDialog.setMessage("Pesquisando Impressoras...");
            progressDialog.show();
            // A scan already in progress is cancelled so startDiscovery begins a fresh one; if
            // Bluetooth is unsupported the adapter is null, and if it is off the scan does not
            // start: the progress dialog is closed and the message is shown.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }

            if (!bluetoothAdapter.startDiscovery())
                throw new Exception("Ative o Bluetooth do seu Aparelho!");
        }catch(Exception e){
            progressDialog.dismiss();
            Toast.makeText(this,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }
}
