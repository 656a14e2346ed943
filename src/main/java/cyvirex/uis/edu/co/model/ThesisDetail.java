package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Complementa la información principal de {@link Thesis}.
 */
public class ThesisDetail implements Serializable {
    private Integer id; // Identificador del detalle del trabajo de grado
    private BigDecimal weight; // Ponderación asociada al detalle
    private String modality; // Modalidad asignada al trabajo
    private String address; // Dirección relacionada
    private String phone; // Teléfono de contacto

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
     * Define modality.
     * @param modality nuevo valor de modality.
     */
    public void setModality(String modality) {
        this.modality = modality;
    }

    /**
     * Define weight.
     * @param weight nuevo valor de weight.
     */
    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    /**
     * Obtiene weight.
     * @return weight obtenido.
     */
    public BigDecimal getWeight() {
        return weight;
    }

    /**
     * Define address.
     * @param address nuevo valor de address.
     */
    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Obtiene modality.
     * @return modality obtenido.
     */
    public String getModality() {
        return modality;
    }

    /**
     * Define phone.
     * @param phone nuevo valor de phone.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Obtiene address.
     * @return address obtenido.
     */
    public String getAddress() {
        return address;
    }

    /**
     * Obtiene phone.
     * @return phone obtenido.
     */
    public String getPhone() {
        return phone;
    }
}
