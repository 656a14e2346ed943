/*
 * Holds one partial grade of a course as a Serializable object, with an Integer code, two
 * BigDecimal amounts and two text fields, each set and read through plain accessors with no checks
 * or derived values.
 */
package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Nota parcial de una asignatura.
 */
public class Calificacion implements Serializable {
    private Integer codigo; // Número del parcial
    /**
     * Both amounts use BigDecimal, so a decimal grade such as 3.7 is kept exactly rather than
     * rounded to a binary fraction.
     */
    private BigDecimal valor; // Porcentaje del parcial
    private BigDecimal porcentaje; // Nota numérica
    private String criterio; // Nota cualitativa
    private String observacion; // Tipo de evaluación

    public Integer getCodigo() {
        return codigo;
    }

    public void setCodigo(Integer codigo) {
        this.codigo = codigo;
    }

    public BigDecimal getValor() {
        return valor;
    }

    public void setValor(BigDecimal valor) {
        this.valor = valor;
    }

    public BigDecimal getPorcentaje() {
        return porcentaje;
    }

    public void setPorcentaje(BigDecimal porcentaje) {
        this.porcentaje = porcentaje;
    }

    public String getCriterio() {
        return criterio;
    }

    public void setCriterio(String criterio) {
        this.criterio = criterio;
    }

    public void setObservacion(String observacion) {
        this.observacion = observacion;
    }
}
