package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Lugar de la dirección de contacto: país, departamento y municipio.
 */
public class Evento implements Serializable {
    /**
     * inicio and fin are independent codes, not a range. Nothing orders or links them, and either
     * may be null.
     */
    private Integer inicio; // Código del departamento
    private Integer fin; // Código del país
    private String lugar; // Nombre del departamento
    private String titulo; // Nombre del municipio
    private String descripcion; // Nombre del país

    public Integer getInicio() {
        return inicio;
    }

    public void setInicio(Integer inicio) {
        this.inicio = inicio;
    }

    public Integer getFin() {
        return fin;
    }

    public void setFin(Integer fin) {
        this.fin = fin;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }
}
