package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Período académico vigente: año, número de período y versión.
 */
public class Period implements Serializable {
    private Integer year; // Año académico
    private Integer term; // Número del período dentro del año
    /**
     * version is kept apart from year and term, and no accessor derives one from the other.
     */
    private Integer version; // Versión de la aplicación informada por el servicio

    public Integer getYear() {
        return year;
    }

    /**
     * getYear, getAno and getAnio all return the same year field.
     */
    public Integer getAno() {
        return year;
    }

    public Integer getAnio() {
        return year;
    }

    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Five getters return term, but only setSemester writes it.
     */
    public Integer getSemester() {
        return term;
    }

    public Integer getTerm() {
        return term;
    }

    public Integer getPeriod() {
        return term;
    }

    public Integer getPeriodNumber() {
        return term;
    }

    public Integer getPeriodo() {
        return term;
    }

    public void setSemester(Integer term) {
        this.term = term;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
