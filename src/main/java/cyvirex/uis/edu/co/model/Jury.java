package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Representa un jurado.
 */
public class Jury implements Serializable {
    private Integer id; // Identificador del jurado
    private String originCode; // Código de origen del jurado
    private BigDecimal amount; // Monto asociado al jurado
    private String title; // Título del proceso o trabajo del jurado
    private Integer duration; // Duración
    /**
     * Unlike the one in Internship, the director here starts as null.
     */
    private Persona director; // Persona que dirige el proceso del jurado
    private String origin; // Nombre descriptivo del origen
    private String note; // Observación sobre el jurado

    /**
     * Obtiene originCode.
     * @return originCode obtenido.
     */
    public String getOriginCode() {
        return originCode;
    }

    /**
     * Define director.
     * @param director nuevo valor de director.
     */
    public void setDirector(Persona director) {
        this.director = director;
    }

    /**
     * Define id.
     * @param id nuevo valor de id.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Define originCode.
     * @param originCode nuevo valor de originCode.
     */
    public void setOriginCode(String originCode) {
        this.originCode = originCode;
    }

    /**
     * Define amount.
     * @param amount nuevo valor de amount.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Obtiene amount.
     * @return amount obtenido.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Define duration.
     * @param duration nuevo valor de duration.
     */
    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * Define title.
     * @param title nuevo valor de title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Obtiene title.
     * @return title obtenido.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Define note.
     * @param note nuevo valor de note.
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Obtiene duration.
     * @return duration obtenido.
     */
    public Integer getDuration() {
        return duration;
    }

    /**
     * Obtiene director.
     * @return director obtenido.
     */
    public Persona getDirector() {
        return director;
    }

    /**
     * Obtiene origin.
     * @return origin obtenido.
     */
    public String getOrigin() {
        // Same mapping as the origin of an internship: "I" gives "INTERNO" and "E" gives
        // "EXTERNO". Anything else keeps the previous value.
        if (originCode != null) {
            if (originCode.equals("I")) {
                origin = "INTERNO";
            } else if (originCode.equals("E")) {
                origin = "EXTERNO";
            }
        }
        return origin;
    }

    /**
     * Obtiene note.
     * @return note obtenido.
     */
    public String getNote() {
        return note;
    }

}
