package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Programa académico del estudiante: código, nombre, posición en la lista y sigla.
 */
public class Periodo implements Serializable {
    private Integer code; // Código del programa
    private String name; // Nombre del programa
    private Integer posicion; // Posición del programa en la lista de búsqueda
    private String abbreviation; // Sigla del programa

    /**
     * getSemestre, getCode, getProgramCode and getId all return code, which only setSemestre
     * writes.
     */
    public Integer getSemestre() {
        return code;
    }

    public Integer getCode() {
        return code;
    }

    public Integer getProgramCode() {
        return code;
    }

    public Integer getId() {
        return code;
    }

    public void setSemestre(Integer code) {
        this.code = code;
    }

    public String getNombre() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getProgramName() {
        return name;
    }

    public void setNombre(String name) {
        this.name = name;
    }

    public Integer getPosicion() {
        return posicion;
    }

    public void setPosicion(Integer posicion) {
        this.posicion = posicion;
    }

    /**
     * abbreviation has no setter, so these methods never fill it. It is null unless restored by
     * deserialization.
     */
    public String getAbbreviation() {
        return abbreviation;
    }
}
