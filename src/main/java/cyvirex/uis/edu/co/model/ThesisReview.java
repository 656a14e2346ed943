package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.util.Date;

/**
 * Representa una revisión de un trabajo de grado.
 */
public class ThesisReview implements Serializable {
    private Integer id; // Identificador de la revisión del trabajo de grado
    private Integer score; // Calificación asignada en la revisión
    private Integer rank; // Rango o posición asociada a la revisión
    private Date reviewDate; // Fecha en la que se realizó la revisión
    private String verdict; // Concepto final de la revisión
    private String notes; // Observaciones de la revisión
    /**
     * The summary starts as an empty ThesisDetail and has neither a getter nor a setter.
     */
    private ThesisDetail summary = new ThesisDetail(); // Resumen del detalle asociado a la revisión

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
     * Define verdict.
     * @param verdict nuevo valor de verdict.
     */
    public void setVerdict(String verdict) {
        this.verdict = verdict;
    }

    /**
     * Define reviewDate.
     * @param reviewDate nuevo valor de reviewDate.
     */
    public void setReviewDate(Date reviewDate) {
        this.reviewDate = reviewDate;
    }

    /**
     * Obtiene score.
     * @return score obtenido.
     */
    public Integer getScore() {
        return score;
    }

    /**
     * Define score.
     * @param score nuevo valor de score.
     */
    public void setScore(Integer score) {
        this.score = score;
    }

    /**
     * Define notes.
     * @param notes nuevo valor de notes.
     */
    public void setNotes(String notes) {
        this.notes = notes;
    }

    /**
     * Obtiene verdict.
     * @return verdict obtenido.
     */
    public String getVerdict() {
        return verdict;
    }

    /**
     * Define rank.
     * @param rank nuevo valor de rank.
     */
    public void setRank(Integer rank) {
        this.rank = rank;
    }

    /**
     * Obtiene notes.
     * @return notes obtenido.
     */
    public String getNotes() {
        return notes;
    }
}
