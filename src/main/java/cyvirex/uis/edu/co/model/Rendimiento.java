/*
 * Holds one permanence record of a student as a Serializable object: six Integer values, each set
 * and read through a paired getter and setter with no checks or derived values.
 */
package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Datos de permanencia de un estudiante.
 */
public class Rendimiento implements Serializable {
    /**
     * Every field is a boxed Integer, so each stays null until its setter runs, and unboxing a
     * null getter result into an int throws NullPointerException.
     */
    private Integer anio; // Año del cálculo
    private Integer periodo; // Período del cálculo
    private Integer creditos; // Nivel del cálculo
    private Integer aprobados; // Número de semestres
    private Integer reprobados; // Año de grado
    private Integer intentos; // Período de grado

    public Integer getAnio() {
        return anio;
    }

    public void setAnio(Integer anio) {
        this.anio = anio;
    }

    public Integer getPeriodo() {
        return periodo;
    }

    public void setPeriodo(Integer periodo) {
        this.periodo = periodo;
    }

    public Integer getCreditos() {
        return creditos;
    }

    public void setCreditos(Integer creditos) {
        this.creditos = creditos;
    }

    public Integer getAprobados() {
        return aprobados;
    }

    public void setAprobados(Integer aprobados) {
        this.aprobados = aprobados;
    }

    public Integer getReprobados() {
        return reprobados;
    }

    public void setReprobados(Integer reprobados) {
        this.reprobados = reprobados;
    }

    public Integer getIntentos() {
        return intentos;
    }

    public void setIntentos(Integer intentos) {
        this.intentos = intentos;
    }
}
