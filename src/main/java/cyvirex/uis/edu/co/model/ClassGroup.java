package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Representa un grupo de clase.
 */
public class ClassGroup implements Serializable {
    private Integer id; // Identificador del grupo
    private Integer level; // Número de nivel del grupo
    private Integer quota; // Cupo disponible para el grupo
    private Integer count; // Cantidad de registros del grupo
    private String label; // Etiqueta textual mostrada para el grupo

    /**
     * Obtiene id.
     * @return id obtenido.
     */
    public Integer getId() {
        return id;
    }

    /**
     * Define quota.
     * @param quota nuevo valor de quota.
     */
    public void setQuota(Integer quota) {
        this.quota = quota;
    }

    /**
     * Define label.
     * @param label nuevo valor de label.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Obtiene level.
     * @return level obtenido.
     */
    public Integer getLevel() {
        return level;
    }

    /**
     * Define id.
     * @param id nuevo valor de id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Obtiene count.
     * @return count obtenido.
     */
    public Integer getCount() {
        return count;
    }

    /**
     * Define level.
     * @param level nuevo valor de level.
     */
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * Obtiene label.
     * @return label obtenido.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Define count.
     * @param count nuevo valor de count.
     */
    public void setCount(Integer count) {
        this.count = count;
    }

    /**
     * Obtiene quota.
     * @return quota obtenido.
     */
    public Integer getQuota() {
        return quota;
    }
}
