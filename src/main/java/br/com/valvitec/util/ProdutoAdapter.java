/*
 * Binds a list of Produto_BEAN items into produto_list rows and keeps each row's checkbox in step
 * with its bean's selected flag. Rows are recycled through a ViewHolder kept in the view tag. Each
 * checkbox carries its current list position as its own tag, so the single listener attached when
 * a row is inflated always writes to the bean now shown in that row.
 */
package br.com.valvitec.util;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.valvitec.R;
import br.com.valvitec.bean.Produto_BEAN;

import java.util.List;

public class ProdutoAdapter extends ArrayAdapter<Produto_BEAN> {

        private Context _context;
        /**
         * This is the same list handed to super, so selection changes made by the listener are
         * visible to whoever owns the list.
         */
        private List<Produto_BEAN> list;
        private LayoutInflater inflator;
        public ProdutoAdapter(Activity context, List<Produto_BEAN> list) {
            super(context,R.layout.produto_list, list);
            this.list = list;
            inflator = context.getLayoutInflater();
            _context = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;

            if (convertView == null) {

                convertView = inflator.inflate(R.layout.produto_list, null);

                holder = new ViewHolder();

                holder._id = convertView.findViewById(R.id._id);
                holder.codigo = convertView.findViewById(R.id.codigo);
                holder.nome = convertView.findViewById(R.id.nome);
                holder.grupo_nome = convertView.findViewById(R.id.grupo_nome);
                holder.subgrupo_nome = convertView.findViewById(R.id.subgrupo_nome);
                holder.estoque_atual = convertView.findViewById(R.id.estoque_atual);
                holder.selecionado = convertView.findViewById(R.id.chkSelecionado);

                // The listener is attached only once, when the row is inflated. It must not
                // capture position, because the row is later rebound to other positions.
                holder.selecionado
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                            @Override
                            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                                // The position is read from the tag at event time; the tag is
                                // refreshed each time the row is bound.
                                int posicao = (Integer) view.getTag();
                                list.get(posicao).setSelecionado(view.isChecked());

                            }
                        });

                // The default tag holds the holder used on recycling. The keyed tags store each
                // child view again under its own id.
                convertView.setTag(holder);
                convertView.setTag(R.id._id, holder._id);
                convertView.setTag(R.id.codigo, holder.codigo);
                convertView.setTag(R.id.nome, holder.nome);
                convertView.setTag(R.id.grupo_nome, holder.grupo_nome);
                convertView.setTag(R.id.subgrupo_nome, holder.subgrupo_nome);
                convertView.setTag(R.id.estoque_atual, holder.estoque_atual);
                convertView.setTag(R.id.chkSelecionado, holder.selecionado);


            } else {
                // A recycled row reuses its holder, and with it the listener already attached.
                holder = (ViewHolder) convertView.getTag();
            }

            // The tag must be updated before setChecked below. setChecked can fire the listener,
            // and with the old tag the new bean's value would be written into the previous
            // position's bean.
            holder.selecionado.setTag(position);
            holder._id.setText(list.get(position).get_id());
            holder.codigo.setText(list.get(position).getCodigo());
            holder.nome.setText(list.get(position).getNome());
            holder.grupo_nome.setText(list.get(position).getGrupo_nome());
            holder.subgrupo_nome.setText(list.get(position).getSubgrupo_nome());
            holder.estoque_atual.setText(list.get(position).getEstoque_atual());
            // If this fires the listener, it only writes the bean's own value back to it.
            holder.selecionado.setChecked(list.get(position).isSelecionado());

            return convertView;
        }

        class ViewHolder {
            public TextView _id;
            public TextView codigo;
            public TextView nome;
            public TextView grupo_nome;
            public TextView subgrupo_nome;
            public TextView estoque_atual;
            public CheckBox selecionado;
        }

    }
