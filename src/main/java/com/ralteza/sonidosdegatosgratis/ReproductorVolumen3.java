package com.ralteza.sonidosdegatosgratis;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.Objects;

/**
 * Fragment that plays and downloads one sound of volume 3. The position is used as the same index
 * into the title, category and url arrays.
 */
public class ReproductorVolumen3 extends Fragment implements MediaPlayer.OnPreparedListener {

    private static final String POSICION = "vol3";
    private TextView textoSonido;
    private TextView textoSegundos;
    private TextView textoCategoria;
    private ImageButton botonPlay;
    private ImageButton botonDescarga;
    private ProgressDialog progressDialog;
    /**
     * -1 means no position is known yet. onStart only reuses this value when it is not -1.
     */
    private int posActual = -1;

    MediaPlayer mediaPlayer;
    DownloadManager downloadManager;

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPlayer.start();
    }

    //Crea el fragment guardando en sus argumentos la posicion del sonido a reproducir.
    public static ReproductorVolumen3 getInstance(int posicion){
        ReproductorVolumen3 reproductorFragment = new ReproductorVolumen3();
        Bundle args = new Bundle();
        // The key "vol3" is what onStart and onSaveInstanceState read and write, so the position
        // travels under this name.
        args.putInt(POSICION, posicion);
        reproductorFragment.setArguments(args);
        return reproductorFragment;
    }

    //Aqui asignamos todas las variables y ejecutamos los metodos que se necesitan al comenzar el reproductor.
    //De acá mandamos a llamar al metodo inicializar
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.reproductor, container, false);

        //Aca llamamos al metodo inicial
        inicializar();

        //asignamos variables para que se pueda usar sus metodos
        botonPlay = view.findViewById(R.id.botonPlay);
        botonDescarga = view.findViewById(R.id.botonDescarga);
        textoSonido = view.findViewById(R.id.textoReproduciendoSonido);
        textoSegundos = view.findViewById(R.id.textoDuracionSonido);
        return view;
    }

    //Metodo que se ejecuta cuando se inicia el cliclo de vida del fragment
    private void inicializar() {
        progressDialog = new ProgressDialog(getContext());
    }

    //Actualiza la vista con la posicion recibida en los argumentos o con la posicion actual
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        if (args != null) {
            // The arguments take priority over posActual. If the key is missing, getInt returns 0
            // and the first sound of the arrays is shown.
            actualizarVista(args.getInt(POSICION));
        } else if (posActual != -1){
            actualizarVista(posActual);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSICION, posActual);
    }

    //este metodo es utilizado para actualizar la vista del reproductor.
    public void actualizarVista(int posicion) {

        //Definimos unas variables para empezar a trabajar dentro de ellas
        final String[] textoSonidos = getResources().getStringArray(R.array.titulosSonidosVolumen3);
        final String[] textoCategorias = getResources().getStringArray(R.array.categoriasSonidosVolumen3);
        // posicion must be a valid index in these arrays. An out-of-range value throws here,
        // before either button gets a listener.
        final String url = getResources().getStringArray(R.array.urlSonidosVolumen3)[posicion];

        //Ahora esta es nuestra etiquta para poder descargar cada sonido con un nombre diferente
        //y se descarga en formato mp3.
        final String etiqueta = textoSonidos[posicion] + ".mp3";

        //este es el metodo para reproducir los sonidos.
        botonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player is created once per fragment, or again after a load failed. Later clicks
                // just pause or resume that same source, so a new url from a later call does not
                // change what plays.
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mediaPlayer.start();
                            progressDialog.dismiss();
                            textoSonido.setText(textoSonidos[posicion]);
                            int duracion = mediaPlayer.getDuration();
                            // getDuration is in milliseconds and is rounded to whole seconds, so
                            // 2600 ms shows "3".
                            textoSegundos.setText(String.valueOf(Math.round(duracion / 1000f)));
                            botonPlay.setImageResource(R.drawable.ic_pause);
                        }
                    });
                    //Si la carga falla, se cierra el dialogo y se suelta el reproductor para reintentar.
                    mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            progressDialog.dismiss();
                            botonPlay.setImageResource(R.drawable.ic_play);
                            mediaPlayer.release();
                            mediaPlayer = null;
                            return true;
                        }
                    });

                    try {
                        mediaPlayer.setDataSource(url);
                        // prepareAsync returns at once. Starting, closing the dialog and filling
                        // the texts all wait for the prepared callback above.
                        mediaPlayer.prepareAsync();
                    } catch (IllegalStateException | IOException e) {
                        e.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                        return;
                    }

                    // The dialog cannot be cancelled, so it closes only when the prepared callback
                    // or the error listener dismisses it.
                    showDialog();

                } else if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    botonPlay.setImageResource(R.drawable.ic_play);

                } else {
                    mediaPlayer.start();
                    botonPlay.setImageResource(R.drawable.ic_pause);
                }

                // This listener is set again on every click. Its only job is to put the play icon
                // back when the sound ends.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        botonPlay.setImageResource(R.drawable.ic_play);
                    }
                });
            }
        });

        //Aqui estamos utilizando el downloadManager para administrar las descargas.
        botonDescarga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(url); //Es la ruta de donde se descargara el sonido.
                // requireNonNull throws if the fragment is no longer attached to an activity when
                // the button is clicked.
                downloadManager = (DownloadManager) Objects.requireNonNull(getActivity()).getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(uri);
                // The file is saved in the public Music folder under the name built in etiqueta.
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC , etiqueta);
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                Toast.makeText(getContext(), getString(R.string.guardando), Toast.LENGTH_LONG).show();
                downloadManager.enqueue(request);
            }
        });
    }

    //Esto sirve para que no se escuche el sonido cuando es pause el fragment
    @Override
    public void onPause() {
        if (mediaPlayer == null) {
            super.onPause();
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            botonPlay.setImageResource(R.drawable.ic_play);
            super.onPause();
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        super.onResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void showDialog() {
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The custom loading layout replaces the dialog body only after show, once the dialog
        // window exists.
        progressDialog.setContentView(R.layout.mensaje_de_carga);
    }
}
