package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Representa un proyecto.
 */
public class Project implements Serializable {
    private Integer id; // Identificador del proyecto
    /**
     * A null parentId cannot be told apart from an unset value.
     */
    private Integer parentId; // Identificador del proyecto padre
    /**
     * Count is a plain stored value, like the count in ClassGroup.
     */
    private Integer count; // Cantidad de registros del proyecto
    private String name; // Nombre del proyecto
    private BigDecimal budget; // Presupuesto del proyecto
    private String code; // Código principal del proyecto
    private Integer year; // Año al que pertenece el proyecto
    private String description; // Descripción general del proyecto
    private String note; // Observación corta sobre el proyecto

    /**
     * Obtiene id.
     * @return id obtenido.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Define year.
     * @param year nuevo valor de year.
     */
    public void setYear(Integer year) {
        this.year = year;
    }

    /**
     * Define description.
     * @param description nuevo valor de description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Define budget.
     * @param budget nuevo valor de budget.
     */
    public void setBudget(BigDecimal budget) {
        this.budget = budget;
    }

    /**
     * Obtiene parentId.
     * @return parentId obtenido.
     */
    public Integer getParentId() {
        return parentId;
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
     * Obtiene count.
     * @return count obtenido.
     */
    public Integer getCount() {
        return count;
    }

    /**
     * Define parentId.
     * @param parentId nuevo valor de parentId.
     */
    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    /**
     * Define code.
     * @param code nuevo valor de code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Obtiene name.
     * @return name obtenido.
     */
    public String getName() {
        return name;
    }

    /**
     * Define count.
     * @param count nuevo valor de count.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Define note.
     * @param note nuevo valor de note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Obtiene budget.
     * @return budget obtenido.
     */
    public BigDecimal getBudget() {
        return budget;
    }

    /**
     * Obtiene code.
     * @return code obtenido.
     */
    public String getCode() {
        return code;
    }

    /**
     * Obtiene year.
     * @return year obtenido.
     */
    public Integer getYear() {
        return year;
    }

    /**
     * Obtiene description.
     * @return description obtenido.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Obtiene note.
     * @return note obtenido.
     */
    public String getNote() {
        return note;
    }
}
