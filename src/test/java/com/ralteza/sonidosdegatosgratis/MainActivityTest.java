/*
 * Runs MainActivity under Robolectric and drives it the way a user would: it taps list rows, which
 * places a player fragment in the container, then presses the play and download buttons.
 * Robolectric's shadow MediaPlayer, DownloadManager, Dialog and Toast let the tests check the
 * playback state, the loading dialog, the download requests and the messages shown. Fragment
 * commits and player callbacks only run when the main looper is idled, so every tap helper idles
 * the looper afterwards. The resource arrays are read from the running activity, so the expected
 * values always match the list the activity built.
 */
package com.ralteza.sonidosdegatosgratis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;

//Cada prueba arranca la app desde MainActivity y la usa como una persona: tocando filas y botones.
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private ActivityController<MainActivity> controlador;
    private String[] titulos2;
    private String[] urls2;
    private String[] titulos3;
    private String[] urls3;

    @Before
    public void iniciar() {
        // setup() takes the activity through create, start and resume, so the list and its adapter
        // exist before any test runs.
        controlador = Robolectric.buildActivity(MainActivity.class).setup();
        titulos2 = arreglo(R.array.titulosSonidosVolumen2);
        urls2 = arreglo(R.array.urlSonidosVolumen2);
        titulos3 = arreglo(R.array.titulosSonidosVolumen3);
        urls3 = arreglo(R.array.urlSonidosVolumen3);
        //Cada sonido dura 2600 ms y se prepara sin demora.
        for (String url : urls2) {
            // Each URL is registered by its data source, so the shadow player knows the length and
            // preparation delay of whatever URL a fragment sets.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2600, 0));
        }
        for (String url : urls3) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2600, 0));
        }
    }

    @Test
    public void laListaMuestraLosSonidosDeLosDosVolumenes() {
        ListView lista = controlador.get().findViewById(R.id.lista);
        ListAdapter adaptador = lista.getAdapter();
        String[] categorias2 = arreglo(R.array.categoriasSonidosVolumen2);
        String[] categorias3 = arreglo(R.array.categoriasSonidosVolumen3);
        // The adapter must hold exactly the two volumes together, with no row lost or added.
        assertEquals(titulos2.length + titulos3.length, adaptador.getCount());
        for (int i = 0; i < adaptador.getCount(); i++) {
            // Passing a null convertView makes the adapter build a fresh row for each position.
            View fila = adaptador.getView(i, null, lista);
            boolean volumen2 = i < titulos2.length;
            // j is the index inside the row's own volume. Example: with 5 volume-2 titles, i = 7
            // gives j = 2 in volume 3.
            int j = volumen2 ? i : i - titulos2.length;
            assertEquals(volumen2 ? titulos2[j] : titulos3[j], texto(fila, R.id.texto_sonido));
            assertEquals(volumen2 ? categorias2[j] : categorias3[j], texto(fila, R.id.texto_categoria));
        }
    }

    @Test
    public void reproduceUnSonidoDelVolumen2() {
        ReproductorVolumen2 reproductor = (ReproductorVolumen2) tocarFila(1);
        controlador.get().findViewById(R.id.botonPlay).performClick();
        // Taken before the looper is idled. At this point preparation is still pending, so the
        // loading dialog must be showing.
        Dialog dialogo = ShadowDialog.getLatestDialog();
        assertTrue(dialogo.isShowing());

        // Idling runs the queued prepared callback, which has a delay of 0. That closes the dialog
        // and starts playback.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialogo.isShowing());
        assertSuena(reproductor.mediaPlayer, urls2[1]);
        assertEquals(titulos2[1], texto(R.id.textoReproduciendoSonido));
        // A 2600 ms sound is expected to be shown as "3".
        assertEquals("3", texto(R.id.textoDuracionSonido));
        assertEquals(R.drawable.ic_pause, icono());
    }

    @Test
    public void pausaReanudaYTermina() {
        ReproductorVolumen2 reproductor = (ReproductorVolumen2) tocarFila(0);
        tocar(R.id.botonPlay);
        // The first tap starts the sound and the second tap pauses it.
        tocar(R.id.botonPlay);
        assertFalse(reproductor.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icono());

        tocar(R.id.botonPlay);
        assertTrue(reproductor.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icono());

        // Advancing 3 seconds goes past the 2600 ms length, so playback completes and the icon
        // must return to play.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(reproductor.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icono());
    }

    @Test
    public void descargaElSonidoEnMusica() {
        tocarFila(2);
        tocar(R.id.botonDescarga);
        assertDescargado(urls2[2], titulos2[2]);
    }

    @Test
    public void elVolumen3ReproduceYDescargaSusSonidos() {
        // Position titulos2.length + 1 is the first row past volume 2 plus one, so it is index 1
        // of volume 3.
        ReproductorVolumen3 reproductor = (ReproductorVolumen3) tocarFila(titulos2.length + 1);
        tocar(R.id.botonPlay);
        assertSuena(reproductor.mediaPlayer, urls3[1]);
        assertEquals(titulos3[1], texto(R.id.textoReproduciendoSonido));

        tocar(R.id.botonDescarga);
        assertDescargado(urls3[1], titulos3[1]);
    }

    @Test
    public void alSalirDeLaAppElSonidoSePausa() {
        ReproductorVolumen2 reproductor = (ReproductorVolumen2) tocarFila(0);
        tocar(R.id.botonPlay);
        // Pausing the activity must also pause the sound and reset the icon.
        controlador.pause();
        assertFalse(reproductor.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icono());

        //Volver y salir otra vez con el sonido en pausa lo deja en pausa.
        controlador.resume();
        controlador.pause();
        assertFalse(reproductor.mediaPlayer.isPlaying());
    }

    @Test
    public void alRecrearLaPantallaVuelveElMismoSonido() {
        tocarFila(2);
        // recreate destroys the activity and builds it again. The fragment manager restores the
        // fragment, which must still point to sound 2.
        controlador.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up again because the fragment returned before recreation is no longer the one
        // attached.
        Fragment reproductor = controlador.get().getSupportFragmentManager().findFragmentById(R.id.contenedor);
        tocar(R.id.botonPlay);
        assertSuena(((ReproductorVolumen2) reproductor).mediaPlayer, urls2[2]);
        assertEquals(titulos2[2], texto(R.id.textoReproduciendoSonido));
    }

    @Test
    public void unaUrlQueNoCargaNoRompeLaApp() {
        // Setting this URL as the data source now throws IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(urls2[0]), new IOException("no se puede cargar"));
        tocarFila(0);
        tocar(R.id.botonPlay);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // The dialog may never be created on this path, so null counts as not showing.
        assertFalse(dialogo != null && dialogo.isShowing());
        assertEquals(R.drawable.ic_play, icono());
    }

    @Test
    public void sinRedSeCierraElDialogoYSePuedeReintentar() {
        //Con demora -1 el sonido no termina de prepararse hasta que llega el error.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls3[2]), new ShadowMediaPlayer.MediaInfo(2600, -1));
        ReproductorVolumen3 reproductor = (ReproductorVolumen3) tocarFila(titulos2.length + 2);
        tocar(R.id.botonPlay);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // Simulates an I/O error reported while preparation is still pending.
        shadowOf(reproductor.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertFalse(dialogo.isShowing());
        assertEquals(R.drawable.ic_play, icono());

        // Registered again with no delay so that the retry prepares and plays.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(urls3[2]), new ShadowMediaPlayer.MediaInfo(2600, 0));
        tocar(R.id.botonPlay);
        assertSuena(reproductor.mediaPlayer, urls3[2]);
    }

    private Fragment tocarFila(int posicion) {
        ListView lista = controlador.get().findViewById(R.id.lista);
        // performItemClick with a null view still reaches the activity's OnItemClickListener with
        // this position.
        lista.performItemClick(null, posicion, posicion);
        // The replace transaction is committed asynchronously, so the looper must run before the
        // container holds the new fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return controlador.get().getSupportFragmentManager().findFragmentById(R.id.contenedor);
    }

    private void tocar(int boton) {
        controlador.get().findViewById(boton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertSuena(MediaPlayer mediaPlayer, String url) {
        assertTrue(mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(url), shadowOf(mediaPlayer).getDataSource());
    }

    private void assertDescargado(String url, String titulo) {
        DownloadManager downloadManager = (DownloadManager) controlador.get().getSystemService(Context.DOWNLOAD_SERVICE);
        // Exactly one request is expected, so a test may call this only after a single download.
        assertEquals(1, shadowOf(downloadManager).getRequestCount());
        ShadowDownloadManager.ShadowRequest pedido = shadowOf(shadowOf(downloadManager).getRequest(0));
        assertEquals(Uri.parse(url), pedido.getUri());
        // Checks that the file is saved under a Music folder, named after the sound title with an
        // .mp3 extension.
        assertTrue(pedido.getDestination().getPath().endsWith("/Music/" + titulo + ".mp3"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, pedido.getNotificationVisibility());
        // Checks that the toast shown to the user is the string resource guardando.
        assertEquals(controlador.get().getString(R.string.guardando), ShadowToast.getTextOfLatestToast());
    }

    private int icono() {
        ImageButton botonPlay = controlador.get().findViewById(R.id.botonPlay);
        // Compares the resource id the button drawable was created from, so the play and pause
        // states can be told apart.
        return shadowOf(botonPlay.getDrawable()).getCreatedFromResId();
    }

    private String[] arreglo(int id) {
        return controlador.get().getResources().getStringArray(id);
    }

    private String texto(int id) {
        // Searches the whole window so it also finds views inside the player fragment.
        return texto(controlador.get().getWindow().getDecorView(), id);
    }

    private static String texto(View vista, int id) {
        return ((TextView) vista.findViewById(id)).getText().toString();
    }
}
