package cyvirex.uis.edu.co.model;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Representa un pago o una referencia de pago.
 */
public class Payment implements Serializable {
    private BigDecimal amount; // Valor asociado al registro
    private String description; // Descripción general del registro
    private String code; // Código de la entidad asociada al registro
    private Integer months; // Duración en meses
    private String reference; // Referencia de pago
    private Date date; // Fecha asociada a la referencia de pago
    private Integer installments; // Número de cuotas registradas en la referencia

    /**
     * Obtiene amount.
     * @return amount obtenido.
     */
    public BigDecimal getAmount() {
        return amount;
    }

    /**
     * Define installments.
     * @param installments nuevo valor de installments.
     */
    public void setInstallments(Integer installments) {
        this.installments = installments;
    }

    /**
     * Define reference.
     * @param reference nuevo valor de reference.
     */
    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * Define amount.
     * @param amount nuevo valor de amount.
     */
    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Define date.
     * @param date nuevo valor de date.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Obtiene description.
     * @return description obtenido.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Define months.
     * @param months nuevo valor de months.
     */
    public void setMonths(Integer months) {
        this.months = months;
    }

    /**
     * Define description.
     * @param description nuevo valor de description.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Obtiene code.
     * @return code obtenido.
     */
    public String getCode() {
        return code;
    }

    /**
     * Define code.
     * @param code nuevo valor de code.
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Obtiene date.
     * @return date obtenido.
     */
    public Date getDate() {
        return date;
    }
}
