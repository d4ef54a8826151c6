package com.ralteza.sonidosdegatosgratis.pojo;

//Guarda el titulo de un sonido y su categoria, tal como se muestran en cada fila de la lista.
public class PojoClase {

    private final String sonido;
    private final String categoria;

    /**
     * Values are kept as given, with no null check. Both fields are final.
     */
    public PojoClase(String sonido, String categoria) {
        this.sonido = sonido;
        this.categoria = categoria;
    }

    public String getSonido() {
        return sonido;
    }

    public String getCategoria() {
        return categoria;
    }
}
