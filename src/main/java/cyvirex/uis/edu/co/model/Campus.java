package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Representa un campus.
 */
public class Campus implements Serializable {
    private Integer id; // Identificador del campus
    private String name; // Nombre del campus

    /**
     * Obtiene id.
     * @return id obtenido.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Define id.
     * @param id nuevo valor de id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Define name.
     * @param name nuevo valor de name.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Obtiene name.
     * @return name obtenido.
     */
    public String getName() {
        return name;
    }
}
