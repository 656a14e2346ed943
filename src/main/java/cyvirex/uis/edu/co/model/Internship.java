package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Representa una pasantía con su origen y categoría.
 */
public class Internship implements Serializable {
    private Integer id; // Identificador de la pasantía
    private String originCode; // Código de origen de la pasantía
    private BigDecimal amount; // Monto de la pasantía
    private String title; // Título de la pasantía
    private String categoryCode; // Código de categoría de la pasantía
    private BigDecimal total; // Total de créditos o valor acumulado de la pasantía
    private String location; // Lugar donde se desarrolla la pasantía
    /**
     * The director starts as an empty Persona, not null, but setDirector can still replace it with
     * null.
     */
    private Persona director = new Persona(); // Persona que dirige o acompaña la pasantía
    private String origin; // Nombre descriptivo del origen de la pasantía
    private String categoryName; // Nombre descriptivo de la categoría de la pasantía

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
     * Define total.
     * @param total nuevo valor de total.
     */
    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    /**
     * Obtiene title.
     * @return title obtenido.
     */
    public String getTitle() {
        return title;
    }

    /**
     * Define title.
     * @param title nuevo valor de title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Define categoryCode.
     * @param categoryCode nuevo valor de categoryCode.
     */
    public void setCategoryCode(String categoryCode) {
        this.categoryCode = categoryCode;
    }

    /**
     * Obtiene total.
     * @return total obtenido.
     */
    public BigDecimal getTotal() {
        return total;
    }

    /**
     * Define location.
     * @param location nuevo valor de location.
     */
    public void setLocation(String location) {
        this.location = location;
    }

    /**
     * Obtiene location.
     * @return location obtenido.
     */
    public String getLocation() {
        return location;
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
        // The name is derived from originCode only for "I" and "E". Any other code, or null,
        // returns whatever origin already held.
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
     * Obtiene categoryName.
     * @return categoryName obtenido.
     */
    public String getCategoryName() {
        // Only "N" and "R" are mapped. Any other code, or null, keeps the previous categoryName.
        if (categoryCode != null) {
            if (categoryCode.equals("N")) {
                categoryName = "NORMAL";
            } else if (categoryCode.equals("R")) {
                categoryName = "RECALIFICADOR";
            }
        }
        return categoryName;
    }

}
