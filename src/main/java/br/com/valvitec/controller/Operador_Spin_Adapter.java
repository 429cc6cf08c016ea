/*
 * Shows each Operador in both the closed spinner and its drop-down list by getNome() instead of
 * the toString() text ArrayAdapter puts there, while getItem and the selected item stay Operador
 * objects.
 */
package br.com.valvitec.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Adapter do spinner de operadores: mostra o nome de cada Operador; getItem devolve o Operador.
 */
public class Operador_Spin_Adapter extends ArrayAdapter<Operador> {

    /**
     * The layout given must have a TextView as its root, since both overrides cast the returned
     * view to TextView.
     */
    public Operador_Spin_Adapter(Context context, int textViewResourceId, Operador[] operadores) {
        super(context, textViewResourceId, operadores);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getView(position, convertView, parent);
        label.setText(getItem(position).getNome());
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setText(getItem(position).getNome());
        return label;
    }
}
