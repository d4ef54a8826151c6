/*
 * Builds one list of sounds from two sets of string-array resources, volume 2 first and then
 * volume 3, and shows it in a ListView through AdaptadorPojo. Tapping a row puts a player fragment
 * into the container. The tapped position is split back into a volume and an index inside that
 * volume by comparing it with the number of volume-2 titles. Because of that split, the order of
 * the two agregarSonidos calls must match the check in the click listener.
 */
package com.ralteza.sonidosdegatosgratis;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ralteza.sonidosdegatosgratis.adaptador.AdaptadorPojo;
import com.ralteza.sonidosdegatosgratis.pojo.PojoClase;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity {

    //Muestra en la lista los sonidos del volumen 2 y luego los del volumen 3.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Kept final so the anonymous listener can use its length as the boundary between the two
        // volumes.
        final String[] titulosVolumen2 = getResources().getStringArray(R.array.titulosSonidosVolumen2);
        List<PojoClase> sonidos = new ArrayList<>();
        // Volume 2 is added first, so its rows take positions 0 to titulosVolumen2.length - 1. The
        // listener relies on this.
        agregarSonidos(sonidos, titulosVolumen2, R.array.categoriasSonidosVolumen2);
        agregarSonidos(sonidos, getResources().getStringArray(R.array.titulosSonidosVolumen3), R.array.categoriasSonidosVolumen3);

        ListView lista = findViewById(R.id.lista);
        lista.setAdapter(new AdaptadorPojo(this, sonidos));

        //Al tocar un sonido se pone su reproductor en el contenedor, en lugar del que hubiera.
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posicion, long id) {
                Fragment reproductor;
                // Example: with 10 volume-2 titles, position 12 fails this check and opens
                // ReproductorVolumen3.getInstance(2).
                if (posicion < titulosVolumen2.length) {
                    reproductor = ReproductorVolumen2.getInstance(posicion);
                } else {
                    reproductor = ReproductorVolumen3.getInstance(posicion - titulosVolumen2.length);
                }
                // replace removes any fragment already in contenedor. The commit runs
                // asynchronously, not right away.
                getSupportFragmentManager().beginTransaction().replace(R.id.contenedor, reproductor).commit();
            }
        });
    }

    //Agrega a la lista cada titulo con la categoria de la misma posicion.
    private void agregarSonidos(List<PojoClase> sonidos, String[] titulos, int categorias) {
        // The categories array needs at least as many entries as titulos. Extra categories are
        // ignored, and fewer throw ArrayIndexOutOfBoundsException.
        String[] textoCategorias = getResources().getStringArray(categorias);
        for (int i = 0; i < titulos.length; i++) {
            sonidos.add(new PojoClase(titulos[i], textoCategorias[i]));
        }
    }
}
