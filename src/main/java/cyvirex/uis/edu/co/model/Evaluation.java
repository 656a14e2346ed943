package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Representa una evaluación con su calificación, fecha y comentario.
 */
public class Evaluation implements Serializable {
    private Integer id; // Identificador de la evaluación
    private BigDecimal score; // Calificación obtenida
    private Date date; // Fecha de la evaluación
    private String comment; // Comentario de la evaluación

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
     * Define comment.
     * @param comment nuevo valor de comment.
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    /**
     * Define score.
     * @param score nuevo valor de score.
     */
    public void setScore(BigDecimal score) {
        this.score = score;
    }

    /**
     * Define date.
     * @param date nuevo valor de date.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Obtiene score.
     * @return score obtenido.
     */
    public BigDecimal getScore() {
        return score;
    }

    /**
     * Obtiene date.
     * @return date obtenido.
     */
    public Date getDate() {
        return date;
    }
}
