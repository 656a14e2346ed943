package cyvirex.uis.edu.co.model;

import java.io.Serializable;

/**
 * Representa una matrícula.
 */
public class Enrollment implements Serializable {
    private Integer id; // Identificador de la matrícula
    private Integer sectionId; // Identificador de la sección matriculada
    private String note; // Observación libre de la matrícula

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
     * Define note.
     * @param note nuevo valor de note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Obtiene sectionId.
     * @return sectionId obtenido.
     */
    public Integer getSectionId() {
        return sectionId;
    }

    /**
     * Define sectionId.
     * @param sectionId nuevo valor de sectionId.
     */
    public void setSectionId(Integer sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * Obtiene note.
     * @return note obtenido.
     */
    public String getNote() {
        return note;
    }
}
