package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Asignatura matriculada o pre-matriculada de un estudiante.
 */
public class Estudiante implements Serializable {
    /**
     * The boxed fields stay null until set, and unboxing a null one into an int throws
     * NullPointerException.
     */
    private Integer id; // Código de la asignatura
    private String nombre; // Nombre de la asignatura
    private String apellido; // Grupo de la asignatura
    private Integer grupo; // Clase del grupo
    private String observacion; // Nombre de la electiva
    private Integer semestre; // Créditos de la asignatura
    private Integer creditos; // Prioridad de la asignatura
    private String estado; // Nivel de la asignatura
    /**
     * A primitive boolean, so it reads false until set, unlike the boxed fields, which stay null.
     */
    private boolean activo; // Indica si la asignatura está elegida
    private BigDecimal promedio; // Nota definitiva numérica
    private String comentario; // Nota definitiva cualitativa
    private String horario; // Indica con "S" que la asignatura tiene horario

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    /**
     * grupo, observacion and horario have setters only, and nothing in this class reads them back.
     */
    public void setGrupo(Integer grupo) {
        this.grupo = grupo;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }

    public Integer getSemestre() {
        return semestre;
    }

    public void setSemestre(Integer semestre) {
        this.semestre = semestre;
    }

    public Integer getCreditos() {
        return creditos;
    }

    public void setCreditos(Integer creditos) {
        this.creditos = creditos;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public boolean isActivo() {
        return activo;
    }

    public void setActivo(boolean activo) {
        this.activo = activo;
    }

    public BigDecimal getPromedio() {
        return promedio;
    }

    public void setPromedio(BigDecimal promedio) {
        this.promedio = promedio;
    }

    public String getComentario() {
        return comentario;
    }

    public void setComentario(String comentario) {
        this.comentario = comentario;
    }

    public void setHorario(String horario) {
        this.horario = horario;
    }
}
