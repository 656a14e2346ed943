/*
 * Holds one stored notification as a Serializable object. Several fields can be reached under two
 * names: a Spanish accessor and an English alias that read or write the very same field. A value
 * written through either name is therefore seen through both.
 */
package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Notificación recibida y guardada en la base de datos local.
 */
public class Convocatoria implements Serializable {
    /**
     * Boxed Integer, so it stays null until setId runs.
     */
    private Integer id; // Identificador de la fila
    private String titulo; // Título
    private String tipo; // Cuerpo del mensaje
    private Date fechaInicio; // Fecha y hora de envío
    private Date fechaFin; // Fecha y hora de recepción
    private String ubicacion; // Leída: "S" o "N"

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    /**
     * Alias of getTitulo that reads the same field, so a title set through setTitulo or setTitle
     * is returned by both getters.
     */
    public String getTitle() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public void setTitle(String titulo) {
        this.titulo = titulo;
    }

    public String getTipo() {
        return tipo;
    }

    /**
     * Returns tipo, the field getTipo reads, so the body and tipo are one stored value.
     */
    public String getBody() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public void setBody(String tipo) {
        this.tipo = tipo;
    }

    public Date getFechaInicio() {
        return fechaInicio;
    }

    public Date getSentAt() {
        return fechaInicio;
    }

    public void setFechaInicio(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    public void setSentAt(Date fechaInicio) {
        this.fechaInicio = fechaInicio;
    }

    /**
     * The only getter for fechaFin, which both setFechaFin and setReceivedAt write.
     */
    public Date getReceivedAt() {
        return fechaFin;
    }

    public void setFechaFin(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public void setReceivedAt(Date fechaFin) {
        this.fechaFin = fechaFin;
    }

    public String getUbicacion() {
        return ubicacion;
    }

    public void setUbicacion(String ubicacion) {
        this.ubicacion = ubicacion;
    }

    /**
     * Writes ubicacion, the same field setUbicacion writes, and getUbicacion reads it back.
     */
    public void setEstado(String ubicacion) {
        this.ubicacion = ubicacion;
    }
}
