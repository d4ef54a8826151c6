/*
 * Binds a list of PojoClase items to list rows: each row is inflated from item_lista, and its two
 * text views get the item's sound and category text.
 */
package com.ralteza.sonidosdegatosgratis.adaptador;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralteza.sonidosdegatosgratis.R;
import com.ralteza.sonidosdegatosgratis.pojo.PojoClase;

import java.util.List;

public class AdaptadorPojo extends ArrayAdapter<PojoClase> {

    public AdaptadorPojo(Context context, List<PojoClase> lista) {
        super(context, R.layout.item_lista, lista);
    }

    //sobreescribir metodo
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Builds a fresh row on every call rather than reusing convertView.
        View item = LayoutInflater.from(getContext()).inflate(R.layout.item_lista, null);
        TextView sonido = item.findViewById(R.id.texto_sonido);
        TextView categoria = item.findViewById(R.id.texto_categoria);


        // getItem reads from the list given to the constructor.
        sonido.setText(getItem(position).getSonido());
        categoria.setText(getItem(position).getCategoria());
        return item;
    }
}
